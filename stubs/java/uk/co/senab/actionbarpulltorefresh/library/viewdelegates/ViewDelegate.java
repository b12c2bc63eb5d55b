/*
 * Stand-in for ActionBar-PullToRefresh's ViewDelegate: tells whether a child view of a kind is
 * scrolled to its top, so that a pull refreshes instead of scrolling.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    boolean isReadyForPull(View view, float x, float y);
}
