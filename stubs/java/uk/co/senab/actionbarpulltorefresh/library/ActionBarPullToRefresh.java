/*
 * Stand-in for ActionBar-PullToRefresh's set-up builder, which no registry serves. setup() wires
 * the listener and view delegate into the PullToRefreshLayout (a support-v4 SwipeRefreshLayout):
 * a pull calls onRefreshStarted with the layout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ActionBarPullToRefresh {

    private OnRefreshListener listener;
    private Class<?> delegateClass;
    private ViewDelegate delegate;

    /**
     * The activity is unused; the library shows its refresh progress in the activity's action bar,
     * while here the layout's own spinner shows.
     */
    public static ActionBarPullToRefresh from(Activity activity) {
        return new ActionBarPullToRefresh();
    }

    /** SwipeRefreshLayout pulls through its child, whatever it is. */
    public ActionBarPullToRefresh allChildrenArePullable() {
        return this;
    }

    public ActionBarPullToRefresh useViewDelegate(Class<?> viewClass, ViewDelegate viewDelegate) {
        delegateClass = viewClass;
        delegate = viewDelegate;
        return this;
    }

    public ActionBarPullToRefresh listener(OnRefreshListener refreshListener) {
        listener = refreshListener;
        return this;
    }

    public void setup(final PullToRefreshLayout layout) {
        layout.setViewDelegate(delegateClass, delegate);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefreshStarted(layout);
            }
        });
    }
}
