/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout, which no registry serves. It hands on
 * to support-v4's SwipeRefreshLayout (so, as there, it holds one scrolling child); a ViewDelegate
 * set up for the child's class decides whether the child is at its top.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    private Class<?> delegateClass;
    private ViewDelegate delegate;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setViewDelegate(Class<?> viewClass, ViewDelegate viewDelegate) {
        delegateClass = viewClass;
        delegate = viewDelegate;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; delegate != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (delegateClass.isInstance(child)) {
                // Passes 0, 0 where the library gives isReadyForPull the touch point.
                return !delegate.isReadyForPull(child, 0, 0);
            }
        }
        return super.canChildScrollUp();
    }
}
