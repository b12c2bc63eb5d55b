/*
 * Generic callback that hands back the clicked item of type T.
 */
package com.fennera.tsu.views.adapter.listener;

public interface OnItemClickListener <T>{
	public void onItemClicked(T in);
}
