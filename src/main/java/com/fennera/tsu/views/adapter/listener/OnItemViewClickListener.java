/*
 * Generic click callback that passes both the tapped View and its item.
 */
package com.fennera.tsu.views.adapter.listener;

import android.view.View;

public interface OnItemViewClickListener <T>{
	public void onItemClicked(View v, T in);
}
