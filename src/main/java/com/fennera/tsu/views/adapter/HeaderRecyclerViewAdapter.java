package com.fennera.tsu.views.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderRecyclerViewAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = TYPE_HEADER + 1;
    /**
     * Basic view types are handed out as type + 2, so basic type 5 becomes 7 and
     * onCreateViewHolder turns it back into 5. The two lowest int values stay reserved for the
     * header and the footer.
     */
    private static final int TYPE_ADAPTEE_OFFSET = 2;
    private View headerView;
    private View footerView;

    /**
     * Creates the header or footer holder for their reserved view types; any other type
     * has the offset removed and is passed to {@link #onCreateBasicItemViewHolder(ViewGroup, int)}.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType) :
                (viewType == TYPE_FOOTER ? onCreateFooterViewHolder(parent, viewType) :
                        onCreateBasicItemViewHolder(parent, viewType - TYPE_ADAPTEE_OFFSET));
    }

    /**
     * Binds the header, the footer or a basic item. Positions passed to
     * {@link #onBindBasicItemView(RecyclerView.ViewHolder, int)} are shifted past the header.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            onBindHeaderView(holder, position);
        else if (getItemViewType(position) == TYPE_FOOTER)
            onBindFooterView(holder, position);
        else
            onBindBasicItemView(holder, position - (useHeader() ? 1 : 0));
    }

    /**
     * Returns the total number of items in the header adapter.
     *
     * @return The number of basic items plus the header and footer views if they are set.
     */
    @Override
    public final int getItemCount() {
        int count = getBasicItemCount();

        if (useHeader())
            count++;

        if (useFooter())
            count++;

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && useHeader()) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1 && useFooter()) {
            return TYPE_FOOTER;
        } else {
            // basic types are shifted up so they never collide with the header and footer types
            if (getBasicItemType(position) >= Integer.MAX_VALUE - TYPE_ADAPTEE_OFFSET)
                throw new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by 2.");
            return getBasicItemType(position) + TYPE_ADAPTEE_OFFSET;
        }
    }

    public void setHeader(View headerView) {
        if (this.headerView != headerView) {
            // Going from no header to one inserts position 0, clearing it removes position 0, and
            // swapping one View for another only changes it.
            if (this.headerView == null) {
                this.headerView = headerView;
                notifyItemInserted(0);
            } else if (headerView == null) {
                this.headerView = headerView;
                notifyItemRemoved(0);
            } else {
                this.headerView = headerView;
                notifyItemChanged(0);
            }
        }
    }

    public void setFooter(View footerView) {
        if (this.footerView != footerView) {
            // Counted before the footer changes. On insert, the old count is the new footer's
            // position (3 basic items and no header give position 3). On removal or replacement,
            // the footer is the last item, at itemCount - 1.
            int itemCount = getItemCount();
            if (this.footerView == null) {
                this.footerView = footerView;
                notifyItemInserted(itemCount);
            } else if (footerView == null) {
                this.footerView = footerView;
                notifyItemRemoved(itemCount - 1);
            } else {
                this.footerView = footerView;
                notifyItemChanged(itemCount - 1);
            }
        }
    }

    public boolean useHeader() {
        return headerView != null;
    }

    public boolean useFooter() {
        return footerView != null;
    }

    /**
     * Reached only for TYPE_HEADER, which getItemViewType returns only while a header is set.
     */
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // A View can have only one parent, and adding one that still has a parent throws, so it is
        // detached from wherever it was shown before.
        if (headerView.getParent() != null)
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        return new RecyclerView.ViewHolder(headerView) {
        };
    }

    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        if (footerView.getParent() != null)
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        return new RecyclerView.ViewHolder(footerView) {
        };
    }

    public void onBindHeaderView(RecyclerView.ViewHolder holder, int pos) {
        // do nothing
    }

    public void onBindFooterView(RecyclerView.ViewHolder holder, int pos) {
        // do nothing
    }

    public boolean isHeaderPosition(int position) {
        return useHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return useFooter() && position == (getItemCount() - 1);
    }

    /**
     * @return the number of items, not counting header and footer
     */
    public abstract int getBasicItemCount();

    /**
     * @see #getItemViewType(int)
     * must account for header count
     */
    public abstract int getBasicItemType(int position);

    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);
}
