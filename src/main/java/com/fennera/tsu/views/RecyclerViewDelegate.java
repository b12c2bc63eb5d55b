/*
 * Decides only from the view's scroll position; the touch coordinates passed in are ignored.
 */
package com.fennera.tsu.views;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Pull-to-refresh delegate for a RecyclerView: a pull may start only when the list is scrolled to
 * its top.
 */
public class RecyclerViewDelegate implements ViewDelegate {

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        // A negative direction asks about scrolling up, so false means there is no content above.
        return !view.canScrollVertically(-1);
    }
}
