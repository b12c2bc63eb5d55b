/*
 * Binds the analytics fragment's layout views to its fields and connects click handlers to its
 * sort and graph methods. inject looks up each id in the given source, casts the view to the
 * field's declared type and stores it on the target. Seven of the views also get listeners that
 * call straight into the fragment. reset clears every field that inject assigns, so the two must
 * be kept in step whenever a field is added or removed.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class AnalyticsFragment$$ViewInjector {
	/**
	 * Every lookup is required: findRequiredView fails on an absent id, and the quoted text names
	 * the field and handler for that error. A layout missing any of these ids therefore stops
	 * injection here instead of leaving a null field.
	 */
	public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.AnalyticsFragment target, Object source) {
		View view;
		// Each cast assumes the view under that id matches the field type; any other widget there
		// fails with a ClassCastException during injection.
		view = finder.findRequiredView(source, R.id.pagingListView, "field 'listView'");
		target.listView = (com.fennera.tsu.views.PagingListView) view;
		view = finder.findRequiredView(source, R.id.no_data, "field 'no_data'");
		target.no_data = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.ptr_layout, "field 'ptr_layout'");
		target.ptr_layout = (uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout) view;
		// The generic ids textView1 to textView4 supply the four total fields views, likes,
		// comments and followers, in that order.
		view = finder.findRequiredView(source, R.id.textView1, "field 'views'");
		target.views = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.textView2, "field 'likes'");
		target.likes = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.textView3, "field 'comments'");
		target.comments = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.textView4, "field 'followers'");
		target.followers = (android.widget.TextView) view;
		// The four sort icons are stored as plain View, so they need no cast; imageView1 to
		// imageView4 map to the views, likes, comments and shares sorts.
		view = finder.findRequiredView(source, R.id.imageView1, "field 'views_sort' and method 'sortViews'");
		target.views_sort = view;
		// The debouncing listener ignores a click that follows too closely on an earlier one, so a
		// quick double tap does not flip the sort direction twice.
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							// target is final so the anonymous listener can capture it; the
							// click's own view argument is not used.
							target.sortViews();
						}
					}
				);
		view = finder.findRequiredView(source, R.id.imageView2, "field 'likes_sort' and method 'sortLikes'");
		target.likes_sort = view;
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							target.sortLikes();
						}
					}
				);
		view = finder.findRequiredView(source, R.id.imageView3, "field 'comments_sort' and method 'sortComments'");
		target.comments_sort = view;
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							target.sortComments();
						}
					}
				);
		view = finder.findRequiredView(source, R.id.imageView4, "field 'shares_sort' and method 'sortShare'");
		target.shares_sort = view;
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							target.sortShare();
						}
					}
				);
		view = finder.findRequiredView(source, R.id.graphicon1, "field 'views_graph'");
		target.views_graph = (android.widget.ImageView) view;
		view = finder.findRequiredView(source, R.id.graphicon2, "field 'likes_graph'");
		target.likes_graph = (android.widget.ImageView) view;
		view = finder.findRequiredView(source, R.id.graphicon3, "field 'comments_graph'");
		target.comments_graph = (android.widget.ImageView) view;
		view = finder.findRequiredView(source, R.id.graph_view_layout, "field 'graph_view_layout'");
		target.graph_view_layout = (android.widget.FrameLayout) view;
		// load_graph stays a plain View because the fragment only animates its alpha.
		view = finder.findRequiredView(source, R.id.load_graph, "field 'load_graph'");
		target.load_graph = view;
		view = finder.findRequiredView(source, R.id.graph_view, "field 'graphHeader'");
		target.graphHeader = (android.widget.LinearLayout) view;
		// The three summary rows get listeners that switch the graph series; the fragment clears
		// these with setOnClickListener(null) when no data arrives.
		view = finder.findRequiredView(source, R.id.comments_layout, "field 'comments_layout' and method 'commentClick'");
		target.comments_layout = (android.widget.RelativeLayout) view;
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							target.commentClick();
						}
					}
				);
		view = finder.findRequiredView(source, R.id.likes_layout, "field 'likes_layout' and method 'likesClick'");
		target.likes_layout = (android.widget.RelativeLayout) view;
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							target.likesClick();
						}
					}
				);
		view = finder.findRequiredView(source, R.id.views_layout, "field 'views_layout' and method 'viewsClick'");
		target.views_layout = (android.widget.RelativeLayout) view;
		view.setOnClickListener(
					new DebouncingOnClickListener() {
						@Override public void doClick(

							android.view.View view
						) {
							target.viewsClick();
						}
					}
				);
	}

	/**
	 * Nulls all twenty fields that inject assigns, dropping the fragment's references to the
	 * views; touching any of them afterwards, before another inject, throws a
	 * NullPointerException.
	 */
	public static void reset(com.fennera.tsu.fragments.AnalyticsFragment target) {
		target.listView = null;
		target.no_data = null;
		target.ptr_layout = null;
		target.views = null;
		target.likes = null;
		target.comments = null;
		target.followers = null;
		target.views_sort = null;
		target.likes_sort = null;
		target.comments_sort = null;
		target.shares_sort = null;
		target.views_graph = null;
		target.likes_graph = null;
		target.comments_graph = null;
		target.graph_view_layout = null;
		target.load_graph = null;
		target.graphHeader = null;
		target.comments_layout = null;
		target.likes_layout = null;
		target.views_layout = null;
	}
}
