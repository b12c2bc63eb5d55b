/*
 * Keeps three pieces of state: isLoading, which is set here when a request goes out and cleared by
 * the caller through setIsLoading; hasMoreItems, set by the caller; and the listener. The scroll
 * listener makes the request when row 0 is visible. Because the list stacks from the bottom, row 0
 * is the oldest item or the loading header. Until the caller clears isLoading after the page
 * arrives, no further request is made.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fennera.tsu.R;

/**
 * ListView for a conversation: it is stacked from the bottom, and asks its Pagingable for older
 * items once its top comes into view, showing a loading header while more items are expected.
 */
public class PagingListInverseView extends ListView {

    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private View loadingView;

    public PagingListInverseView(Context context) {
        super(context);
        init();
    }

    public PagingListInverseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListInverseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * The loading view is the header while older items are expected, and is removed otherwise.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            // Removing a view that is not a header returns false and leaves the list as it is.
            removeHeaderView(loadingView);
        } else if (getHeaderViewsCount() == 0) {
            // Added as not selectable, so taps on it do nothing.
            addHeaderView(loadingView, null, false);
        }
    }

    private void init() {
        // Items fill from the bottom up, as in a chat.
        setStackFromBottom(true);
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_view, this, false);
        // A ListView keeps one scroll listener, so a later setOnScrollListener call replaces this
        // one and stops paging.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asked once per page: isLoading stays true until the caller clears it. The header
                // alone does not count as a list.
                if (firstVisibleItem == 0 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && !isLoading
                        && hasMoreItems && pagingableListener != null) {
                    // Set before the call, so scroll events during the request start no second
                    // one.
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    /**
     * User of this PagingListInverseView must implement this interface so it can notify that it's
     * scrolled to the top of the list.
     */
    public interface Pagingable {
        void onLoadMoreItems();
    }
}
