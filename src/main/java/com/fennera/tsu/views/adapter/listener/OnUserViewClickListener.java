/*
 * Generic callbacks for a user row: a view click with its item, and a profile click.
 */
package com.fennera.tsu.views.adapter.listener;

import android.view.View;

public interface OnUserViewClickListener <T>{
	public void onItemClicked(View v, T in);
	public void onProfileItemClicked(T in);
}
