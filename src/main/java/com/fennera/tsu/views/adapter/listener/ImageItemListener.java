/*
 * Callback that reports a tapped image by its URL and list position.
 */
package com.fennera.tsu.views.adapter.listener;

public interface ImageItemListener {
	public void onItemClicked(String imageUrl, int position);
}
