/*
 * Pages forward: once the last row is visible, the scroll listener sets isLoading and calls
 * onLoadMoreItems, and the caller clears isLoading and updates hasMoreItems when the page is in.
 * The loading footer layout comes from a styleable attribute so a screen can supply its own, and
 * it is attached or removed with hasMoreItems.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fennera.tsu.R;

/**
 * ListView that asks its Pagingable for the next page once the end of the list comes into view,
 * and shows a loading footer while more items are expected. The ListView counterpart of
 * PagingRecyclerView.
 */
public class PagingListView extends ListView {

    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private View loadingView;

    public PagingListView(Context context) {
        super(context);
        init(null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Lets the caller see whether a request is still pending.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * The loading view is the footer while more items are expected, and is removed otherwise.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            // Removing a view that is not a footer changes nothing.
            removeFooterView(loadingView);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(loadingView, null, false);
        }
    }

    /**
     * The loading view is the layout named by the loadingView attribute, view_loading_view by
     * default.
     */
    private void init(AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, the default layout is used.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PagingListView);
        int layout = a.getResourceId(R.styleable.PagingListView_loadingView, R.layout.view_loading_view);
        a.recycle();
        // Inflated against this list for its layout params but not attached; setHasMoreItems
        // attaches it.
        loadingView = LayoutInflater.from(getContext()).inflate(layout, this, false);
        // A ListView keeps one scroll listener, so a later setOnScrollListener call replaces this
        // one and stops paging.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // isLoading stays true until the caller clears it, so one page is asked for once.
                // Header and footer rows alone do not count as a list.
                boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
                // Example: first visible 40, 10 visible, 50 rows with the footer: 40 + 10 ≥ 50, so
                // a page is requested. With only the footer present, 1 row is not more than 1, so
                // nothing is requested.
                if (atEnd && totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && !isLoading && hasMoreItems
                        && pagingableListener != null) {
                    // Set before the call, so scroll events during the request start no second
                    // one.
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    /**
     * User of this PagingListView must implement this interface so PagingListView can notify that
     * it's scrolled to the end of list.
     */
    public interface Pagingable {
        void onLoadMoreItems();
    }
}
