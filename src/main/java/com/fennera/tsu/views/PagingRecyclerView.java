/*
 * A RecyclerView that asks a Pagingable listener for more items when scrolling nears the end of
 * the list. It keeps a header and a footer attached to a HeaderRecyclerViewAdapter; by default the
 * footer is a loading view. When hosted in BottomNavActivity, it also hides or shows that
 * activity's menu by scroll direction. A single listener, installed on super by init, does the
 * paging and direction work and forwards each event to any listener given to setOnScrollListener.
 * After a page arrives, the caller must call setIsLoading(false) so paging can fire again, and
 * setHasMoreItems to keep or drop the loading footer.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.views.adapter.HeaderRecyclerViewAdapter;

public class PagingRecyclerView extends RecyclerView {

    /**
     * Minimum absolute dy in pixels of one scroll event before onScrollPositionChanged is
     * consulted; smaller moves only add to mScrollPosition.
     */
    private static final int SCROLL_DIRECTION_CHANGE_THRESHOLD = 5;
    /**
     * Values held by mScrollDirection, which starts at 0; displayMenu(mScrollDirection <= 0) means
     * both 0 and SCROLL_TO_TOP show the menu.
     */
    private static final int SCROLL_TO_TOP = -1;
    private static final int SCROLL_TO_BOTTOM = 1;
    /**
     * Caller's listener; it only receives forwarded events, so setting it cannot replace the
     * paging logic installed on super.
     */
    private OnScrollListener onScrollListener;
    /**
     * Stops repeat load requests: set true just before onLoadMoreItems fires and cleared only
     * through setIsLoading.
     */
    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private View footer;
    private View header;
    /**
     * Loading footer inflated on the first setLayoutManager call; setHasMoreItems(true) reattaches
     * it, replacing any other footer.
     */
    private View loadinView;
    /**
     * Running sum of every dy received, so it counts pixels scrolled since construction.
     */
    private int mScrollPosition = 0;
    private int mScrollDirection = 0;
    /**
     * First visible position seen at the previous direction check, so a direction change also
     * needs the list to move in item terms.
     */
    private int visible_item = 0;
    private boolean isFixed = false;
    /**
     * Resolved on the first scroll from the layout manager's class and then kept, so a later
     * setLayoutManager with another kind keeps the old type.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;


    public PagingRecyclerView(final Context context) {
        super(context);
        init();
    }

    public PagingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        context.obtainStyledAttributes(attrs, R.styleable.PagingListView);
        init();
    }

    public PagingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        context.obtainStyledAttributes(attrs, R.styleable.PagingListView);
        init();
    }

    public enum  LAYOUT_MANAGER_TYPE { LINEAR, GRID, STAGGERED_GRID }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(final Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * Passing null as the footer detaches it, and true puts the loading view back.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!this.hasMoreItems) {
            setFooterView(null);
        } else {
            setFooterView(loadinView);
        }
    }

    /**
     * A View can have only one parent, so the header and footer are detached from the old adapter
     * before they are reused; adapter must not be null because notifyDataSetChanged is called on
     * it.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // remove old header and footer
        if (header != null && header.getParent() != null) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        if (footer != null && footer.getParent() != null) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        // Clears the old adapter's references so it no longer holds or shows these views.
        if (getAdapter() instanceof HeaderRecyclerViewAdapter) {
            ((HeaderRecyclerViewAdapter) getAdapter()).setHeader(null);
            ((HeaderRecyclerViewAdapter) getAdapter()).setFooter(null);
        }
        // set the adapter
        super.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // add the header and footer to the new adapter
        if (header != null) {
            // Going through the setters also rebuilds the grid span lookup against the new
            // adapter.
            setHeaderView(header);
        }
        if (footer != null) {
            setFooterView(footer);
        }
    }

    /**
     * The header is stored even when the adapter is not yet a HeaderRecyclerViewAdapter, so a
     * later setAdapter attaches it. On a grid, the lookup makes it fill a whole row: with span
     * count 3, the header gets 3 spans and every item gets 1.
     */
    public void setHeaderView(final View header) {
        this.header = header;
        if (getAdapter() instanceof HeaderRecyclerViewAdapter) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                final HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup((HeaderRecyclerViewAdapter) getAdapter(),
                        (GridLayoutManager) getLayoutManager());
                ((GridLayoutManager) getLayoutManager()).setSpanSizeLookup(headerSpanSizeLookup);
            }
            ((HeaderRecyclerViewAdapter) getAdapter()).setHeader(header);
        }
    }

    /**
     * Mirrors setHeaderView for the footer, including the stored field and the full-row span on
     * grids.
     */
    public void setFooterView(final View footer) {
        this.footer = footer;
        if (getAdapter() instanceof HeaderRecyclerViewAdapter) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                final HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup((HeaderRecyclerViewAdapter) getAdapter(),
                        (GridLayoutManager) getLayoutManager());
                ((GridLayoutManager) getLayoutManager()).setSpanSizeLookup(headerSpanSizeLookup);
            }
            ((HeaderRecyclerViewAdapter) getAdapter()).setFooter(footer);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // An IndexOutOfBoundsException ends that frame's child drawing early rather than
        // propagating.
        try {
            super.dispatchDraw(canvas);
        } catch (final IndexOutOfBoundsException ignore) {
            // index errors while drawing are ignored
        }
    }

    @Override
    public void setLayoutManager(final LayoutManager layout) {
        super.setLayoutManager(layout);
        //attach default loading view
        if (loadinView == null) {
            // Inflating with this as parent but attachToRoot false gives the view RecyclerView
            // layout params without adding it as a child. The footer shows as soon as a layout
            // manager is set, even before setHasMoreItems is called.
            loadinView = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_view, this, false);
            setFooterView(loadinView);

        }
    }

    private void init() {
        isLoading = false;
        super.setOnScrollListener(new OnScrollListener() {
            // Per-span buffer for StaggeredGridLayoutManager, sized from the span count on the
            // first staggered scroll.
            private int[] positions;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
                final LayoutManager layoutManager = getLayoutManager();
                layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = -1;
                int lastVisibleItemPosition = -1;

                // Any layout manager outside the three listed types throws on the first scroll.
                if (layoutManagerType == null) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
                    } else if (layoutManager instanceof GridLayoutManager) {
                        layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
                    } else {
                        throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                    }
                }

                switch (layoutManagerType) {
                    case LINEAR:
                        firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        break;
                    case GRID:
                        firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        break;
                    case STAGGERED_GRID:
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        if (positions == null) {
                            positions = new int[staggeredGridLayoutManager.getSpanCount()];
                        }
                        // The same array is reused, so the maximum of the last positions is taken
                        // before the first positions overwrite it. With 2 spans, last [8, 9] gives
                        // 9 and first [3, 2] gives 2.
                        staggeredGridLayoutManager.findLastVisibleItemPositions(positions);
                        lastVisibleItemPosition = findMax(positions);

                        staggeredGridLayoutManager.findFirstVisibleItemPositions(positions);
                        firstVisibleItemPosition = findMin(positions);
                        break;
                }
                //detect loading more items
                final boolean isCloseToBottom = (lastVisibleItemPosition > totalItemCount - 3);
                // Near the bottom means the last visible position is one of the final two; with 20
                // items, that is position 18 or 19. isLoading is set before the callback, so a
                // scroll event raised during it cannot request again.
                if (totalItemCount > 0 && !isLoading && hasMoreItems && isCloseToBottom && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }

                //detect the scroll position changing
                if (getContext() instanceof BottomNavActivity) {
                    // The change is measured against the position before this event;
                    // mScrollPosition is only advanced afterwards.
                    final int newScrollPosition = mScrollPosition + dy;
                    if (Math.abs(dy) >= SCROLL_DIRECTION_CHANGE_THRESHOLD) {
                        onScrollPositionChanged(mScrollPosition, newScrollPosition, firstVisibleItemPosition);
                    }
                }
                mScrollPosition += dy;
            }
        });
    }


    /**
     * Stores the listener for forwarding instead of replacing the internal one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * oldScrollPosition and newScrollPosition differ by exactly dy, so up needs dy below -60 and
     * down needs dy above 100. Example: first visible goes from 4 to 5 with dy 120, so the
     * direction becomes SCROLL_TO_BOTTOM and the menu is hidden. With dy -30 the direction is
     * unchanged.
     */
    private void onScrollPositionChanged(final int oldScrollPosition, final int newScrollPosition, int firstVisibleItem) {
        if (getContext() instanceof BottomNavActivity) {
            if (!isFixed) {
                int newScrollDirection = mScrollDirection;
                if (newScrollPosition < oldScrollPosition - 60 && firstVisibleItem <= visible_item) {
                    newScrollDirection = SCROLL_TO_TOP;
                } else if (newScrollPosition > oldScrollPosition + 100 && firstVisibleItem >= visible_item) {
                    newScrollDirection = SCROLL_TO_BOTTOM;
                }

                // Updated on every call, even when the direction does not change.
                visible_item = firstVisibleItem;

                if (newScrollDirection != mScrollDirection) {
                    mScrollDirection = newScrollDirection;
                    displayMenu(mScrollDirection <= 0);
                } else if (firstVisibleItem == 0 && newScrollDirection == SCROLL_TO_TOP) {
                    displayMenu(true);
                }
            }
        }
    }

    /**
     * Outside BottomNavActivity this does nothing; otherwise it maps display to
     * hideMenu(!display).
     */
    public void displayMenu(final boolean display) {
        if (getContext() instanceof BottomNavActivity) {
            ((BottomNavActivity) getContext()).hideMenu(!display);
        }
    }

    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    /**
     * An empty array yields Integer.MIN_VALUE; findMin likewise yields Integer.MAX_VALUE.
     */
    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max)
                max = value;
        }
        return max;
    }

    private int findMin(int[] lastPositions) {
        int min = Integer.MAX_VALUE;
        for (int value : lastPositions) {
            if (value < min)
                min = value;
        }
        return min;
    }


    /**
     * User of this PagingRecyclerView must implement this interface so PagingRecyclerView can notify
     * that it's scrolled to the end of list.
     */
    public interface Pagingable {
        void onLoadMoreItems();
    }

    /**
     * Gives header and footer positions the full span count and every other position one span, as
     * reported by the adapter.
     */
    public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final HeaderRecyclerViewAdapter adapter;
        private final GridLayoutManager layoutManager;

        public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(final int position) {
            return (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)) ? layoutManager.getSpanCount()
                    : 1;
        }
    }
}
