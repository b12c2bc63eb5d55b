/*
 * Looks up the four views HomeFragment uses in an inflated layout and stores each one, cast to its
 * type, in the fragment's matching field; reset sets those same fields back to null.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingListView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class HomeFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.pagingListView, "field 'listView'");
		target.listView = (PagingListView) view;
		view = finder.findRequiredView(source, R.id.ptr_layout, "field 'ptr_layout'");
		target.ptr_layout = (PullToRefreshLayout) view;
		view = finder.findRequiredView(source, R.id.no_data, "field 'no_data'");
		target.no_data = (TextView) view;
		view = finder.findRequiredView(source, R.id.new_posts, "field 'new_posts'");
		target.new_posts = (TextView) view;
	}

	/**
	 * Call this once the layout is discarded, so the fragment keeps no references to its views.
	 */
	public static void reset(HomeFragment target)
	{
		target.listView = null;
		target.ptr_layout = null;
		target.no_data = null;
		target.new_posts = null;
	}
}
