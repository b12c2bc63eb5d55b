/*
 * Reports zero basic items, so every row of a list using it comes from the base adapter's header
 * and footer. Its bind does nothing, and its holder creation returns null.
 */
package com.fennera.tsu.views.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter without items, for a list that shows only its header and footer.
 */
public class NoDataRecyclerAdapter extends HeaderRecyclerViewAdapter {

    @Override
    public int getBasicItemCount() {
        return 0;
    }

    @Override
    public int getBasicItemType(int position) {
        return 0;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
