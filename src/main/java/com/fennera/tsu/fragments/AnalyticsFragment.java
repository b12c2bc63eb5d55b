/*
 * Shows statistics: four totals, a line graph of one metric over time, and a list of posts that
 * can be sorted and opened. refreshFreshDataFromServer loads everything in one request and fills
 * items and graphData, which the adapter and setGraph then draw. getGraphData refetches only the
 * series when a summary row is tapped, and sort reorders items in place. Every network callback
 * first checks that the fragment is still attached, since responses can arrive after it is
 * detached, and views must be injected in onCreateView before any of these methods touch them.
 */
package com.fennera.tsu.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.StatsItemAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.views.graphview.CustomLabelFormatter;
import com.fennera.tsu.views.graphview.GraphView;
import com.fennera.tsu.views.graphview.GraphViewSeries;
import com.fennera.tsu.views.graphview.LineGraphView;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Receives pull-to-refresh events as OnRefreshListener and post taps from the list adapter as
 * OnItemClickListener.
 */
public class AnalyticsFragment extends BaseFragment implements OnRefreshListener, OnItemClickListener<JSONObject> {
	@InjectView(R.id.pagingListView)
	PagingListView listView;

	@InjectView(R.id.no_data)
	TextView no_data;

	
	@InjectView(R.id.ptr_layout)
	PullToRefreshLayout ptr_layout;

	/**
	 * Null until the first successful stats response; refreshFreshDataFromServer reads that as a
	 * first load and shows the full progress view, and sort does nothing while it is null.
	 */
	private StatsItemAdapter adapter;

	@InjectView(R.id.textView1)
	TextView views;
	@InjectView(R.id.textView2)
	TextView likes;
	@InjectView(R.id.textView3)
	TextView comments;
	@InjectView(R.id.textView4)
	TextView followers;

	@InjectView(R.id.imageView1)
	View views_sort;
	@InjectView(R.id.imageView2)
	View likes_sort;
	@InjectView(R.id.imageView3)
	View comments_sort;
	@InjectView(R.id.imageView4)
	View shares_sort;

	@InjectView(R.id.graphicon1)
	ImageView views_graph;
	@InjectView(R.id.graphicon2)
	ImageView likes_graph;
	@InjectView(R.id.graphicon3)
	ImageView comments_graph;

	@InjectView(R.id.graph_view_layout)
	FrameLayout graph_view_layout;
	@InjectView(R.id.load_graph)
	View load_graph;

	@InjectView(R.id.graph_view)
	LinearLayout graphHeader;

	@InjectView(R.id.comments_layout)
	RelativeLayout comments_layout;

	@InjectView(R.id.likes_layout)
	RelativeLayout likes_layout;

	@InjectView(R.id.views_layout)
	RelativeLayout views_layout;

	private JSONArray postsArray;
	/**
	 * Backing list of post objects; the adapter holds this same list, so sort reorders what is
	 * shown, and a refresh replaces it with a new list rather than clearing it.
	 */
	private List<JSONObject> items;
	/**
	 * Points of the graph currently shown, each read for count and timestamp; it is given a new
	 * list before every fetch, so each response appends to an empty one.
	 */
	private List<JSONObject> graphData;

	/**
	 * Label text size in dip, converted once to pixels into heightLabel in onCreateView.
	 */
	int HEIGHT_DIP = 9;
	private int heightLabel;

	/**
	 * Loads the comments series and tints its icon with the highlight color, the other two gray.
	 * mutate gives each icon its own drawable state, so the filter does not spread to other views
	 * sharing the same drawable.
	 */
	@OnClick(R.id.comments_layout)
	void commentClick() {
		getGraphData("comments");
		views_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		comments_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.green_tsu),
						PorterDuff.Mode.SRC_ATOP);
		likes_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
	}

	@OnClick(R.id.views_layout)
	void viewsClick() {
		getGraphData("views");
		views_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.green_tsu),
						PorterDuff.Mode.SRC_ATOP);
		comments_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		likes_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
	}

	@OnClick(R.id.likes_layout)
	void likesClick() {
		getGraphData("likes");
		views_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		comments_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		likes_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.green_tsu),
						PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Resets all four sort icons to their plain drawable, then marks the one for typeSort, using
	 * the same 0 to 3 codes as sort. A value outside that range leaves every icon unselected,
	 * which refreshFreshDataFromServer relies on by passing 5.
	 */
	void selectFilters(int typeSort) {
		views_sort.setBackgroundResource(R.drawable.newsfeed_view_icon);
		likes_sort.setBackgroundResource(R.drawable.newsfeed_like_icon);
		comments_sort.setBackgroundResource(R.drawable.newsfeed_comment_icon);
		shares_sort.setBackgroundResource(R.drawable.newsfeed_share_icon);
		switch (typeSort) {
		case 0:
			views_sort
					.setBackgroundResource(R.drawable.newsfeed_view_icon_selected);
			break;
		case 1:
			likes_sort
					.setBackgroundResource(R.drawable.newsfeed_like_icon_selected);
			break;
		case 2:
			comments_sort
					.setBackgroundResource(R.drawable.newsfeed_comment_icon_selected);
			break;
		case 3:
			shares_sort
					.setBackgroundResource(R.drawable.newsfeed_share_icon_selected);
			break;
		}
	}

	/**
	 * View id of the sort icon tapped last; it starts at 0, which no id here matches, so the first
	 * tap on any icon counts as a new choice.
	 */
	private int currentFilter = 0;
	private boolean asc;

	/**
	 * A tap on a different icon starts with asc true; a repeat tap on the same icon flips it. For
	 * example views, views, likes gives asc true, false, true, so the list shows largest-first,
	 * then smallest-first by views, then largest-first by likes.
	 */
	@OnClick(R.id.imageView1)
	void sortViews() {
		if (currentFilter != R.id.imageView1) {
			asc = true;
			currentFilter = R.id.imageView1;
		} else {
			asc = !asc;
		}
		sort(0, asc);
	}

	@OnClick(R.id.imageView2)
	void sortLikes() {
		if (currentFilter != R.id.imageView2) {
			asc = true;
			currentFilter = R.id.imageView2;
		} else {
			asc = !asc;
		}
		sort(1, asc);
	}

	@OnClick(R.id.imageView3)
	void sortComments() {
		if (currentFilter != R.id.imageView3) {
			asc = true;
			currentFilter = R.id.imageView3;
		} else {
			asc = !asc;
		}
		sort(2, asc);
	}

	@OnClick(R.id.imageView4)
	void sortShare() {
		if (currentFilter != R.id.imageView4) {
			asc = true;
			currentFilter = R.id.imageView4;
		} else {
			asc = !asc;
		}
		sort(3, asc);
	}

	/**
	 * The bundle becomes the fragment's arguments, so it is kept when the framework recreates the
	 * fragment.
	 */
	public static AnalyticsFragment newInstance(Bundle args) {
		AnalyticsFragment fragment = new AnalyticsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Converts 9 dip to whole pixels for the graph label size; at a density of 2.0 that is 18
		// px.
		heightLabel = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DIP,
				getResources().getDisplayMetrics()));

		View appView = inflater.inflate(R.layout.fragment_analytics, container,
				false);

		items = new ArrayList<JSONObject>();
		graphData = new ArrayList<JSONObject>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View headerView = mInflater.inflate(R.layout.header_analytics, null);
		// The list is looked up by hand before injection so the header holding the ad view can be
		// added; inject then assigns the same view to listView again.
		listView = (PagingListView) appView.findViewById(R.id.pagingListView);
		listView.addHeaderView(headerView);
		// The whole post list arrives in one response, so paging is switched off here and again
		// after each response.
		listView.setHasMoreItems(false);
		ButterKnife.inject(this, appView);
		// The stats response carries the views series, so its icon starts highlighted.
		views_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.green_tsu),
						PorterDuff.Mode.SRC_ATOP);
		comments_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		likes_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		AdView mAdView = (AdView) headerView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Every child of ptr_layout can start the pull, which calls onRefreshStarted on this
		// fragment.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(this).setup(ptr_layout);
		refreshFreshDataFromServer();
		return appView;
	}

	/**
	 * Puts the highlight back on views, because the reload returns the views series, and gives
	 * items and graphData new empty lists before refetching. The pull indicator is stopped at once
	 * and the top progress bar shows the load instead.
	 */
	@Override
	public void onRefreshStarted(View view) {
		showProgressTop(true);
		views_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.green_tsu),
						PorterDuff.Mode.SRC_ATOP);
		comments_graph
				.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		likes_graph.getDrawable()
				.mutate()
				.setColorFilter(getResources().getColor(R.color.gray_stats),
						PorterDuff.Mode.SRC_ATOP);
		ptr_layout.setRefreshing(false);
		graphData = new ArrayList<JSONObject>();
		items = new ArrayList<JSONObject>();
		refreshFreshDataFromServer();
	}

	/**
	 * request for stats data again
	 */
	void refreshFreshDataFromServer() {
		// Skips the request when the fragment has no activity; without a connection it shows a
		// message and stops the top progress started by a pull.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		if (!TSUServerRequest.checkForConnection(getActivity())) {
			showSnack(getString(R.string.no_internet));
			showProgressTop(false);
			return;
		}
		// Only a first load, with no adapter yet, shows the full progress view; later loads rely
		// on the top progress.
		if (adapter == null) {
			showProgress();
		}
        // 5 matches no sort code, so all sort icons show unselected after a reload, when posts
        // come back in server order.
        selectFilters(5);
		TSUServerRequest.requestStatsAndAnalytics(getActivity(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response can arrive after the fragment is detached, when getActivity
						// is null and the views unusable, so it is dropped then.
						if (getActivity() == null || !isAdded()) {
							return;
						}
						hideProgress();
						showProgressTop(false);
						ptr_layout.setRefreshComplete();
						listView.setHasMoreItems(false);
						listView.setIsLoading(false);
						try {
							// A missing data object or views array throws JSONException and lands
							// in the catch block, which hides the graph and shows no_data; missing
							// totals simply read as 0.
							JSONObject dataObject = response
									.getJSONObject("data");
							no_data.setVisibility(View.GONE);
							views.setText(dataObject.optInt("view_count", 0)
									+ "");
							likes.setText(dataObject.optInt("like_count", 0)
									+ "");
							comments.setText(dataObject.optInt("comment_count",
									0) + "");
							followers.setText(dataObject.optInt(
									"follower_count", 0) + "");
							JSONArray postArray = dataObject
									.optJSONArray("posts");
							// Posts are appended to items, which a refresh or onCreateView has
							// just made empty, so repeated loads do not duplicate them.
							for (int i = 0; i < postArray.length(); i++) {
								items.add(postArray.getJSONObject(i));
							}

							JSONArray viewArray = dataObject
									.getJSONArray("views");

							for (int i = 0; i < viewArray.length(); i++) {
								graphData.add(viewArray.getJSONObject(i));

							}

							// A refresh gives items a new list, so each response hands it to a
							// new adapter, which sort also notifies.
							adapter = new StatsItemAdapter(getActivity(), items,
									AnalyticsFragment.this);
							listView.setAdapter(adapter);

							// With no posts, the summary rows stop switching graphs, the graph and
							// its icons are hidden and no_data is shown.
							if (items == null || items.size() == 0) {
								no_data.setVisibility(View.VISIBLE);
								comments_layout.setOnClickListener(null);
								views_layout.setOnClickListener(null);
								likes_layout.setOnClickListener(null);
								views_graph.setVisibility(View.GONE);
								comments_graph.setVisibility(View.GONE);
								likes_graph.setVisibility(View.GONE);
								graph_view_layout.setVisibility(View.GONE);
							}
							// The line needs at least two points; with zero or one the graph area
							// and row handlers are turned off. This check runs after the posts
							// check, so with two or more points the graph area is shown again even
							// when the post list is empty.
							if (graphData != null && graphData.size() > 1) {
								graph_view_layout.setVisibility(View.VISIBLE);
								setGraph(graphData);
							} else {
								comments_layout.setOnClickListener(null);
								views_layout.setOnClickListener(null);
								likes_layout.setOnClickListener(null);
								views_graph.setVisibility(View.GONE);
								comments_graph.setVisibility(View.GONE);
								likes_graph.setVisibility(View.GONE);
								graph_view_layout.setVisibility(View.GONE);

							}
						} catch (JSONException e) {
							comments_layout.setOnClickListener(null);
							views_layout.setOnClickListener(null);
							likes_layout.setOnClickListener(null);
							views_graph.setVisibility(View.GONE);
							comments_graph.setVisibility(View.GONE);
							likes_graph.setVisibility(View.GONE);
							graph_view_layout.setVisibility(View.GONE);
							no_data.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null || !isAdded()) {
							return;
						}
						hideProgress();
						// A 401 status logs the user out through data(); any other error only
						// stops the progress indicators.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 401) {
							data().logout(getActivity());
						}
						showProgressTop(false);
						ptr_layout.setRefreshComplete();
					}
				});
	}

	/**
	 * Fetches the series for type, which the row handlers pass as "views", "likes" or "comments",
	 * and redraws the graph. graphData gets a new empty list before the request and the response
	 * fills it.
	 */
	void getGraphData(String type) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		if (!TSUServerRequest.checkForConnection(getActivity())) {
			showSnack(getString(R.string.no_internet));
			return;
		}

		graphData = new ArrayList<JSONObject>();
		showProgressTop(true);
		TSUServerRequest.requestStatsGraphs(getActivity(), type,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() == null || !isAdded()) {
							return;
						}
						showProgressTop(false);
						// optJSONArray yields null for a missing or non-array data field, which
						// leaves graphData empty and hides the graph.
						JSONArray viewArray = response.optJSONArray("data");
						if (viewArray != null) {
							for (int i = 0; i < viewArray.length(); i++) {
								graphData.add(viewArray.optJSONObject(i));

							}
						}
						// Same two-point minimum as the full load; here only the graph area is
						// hidden and the row handlers stay active.
						if (viewArray != null && graphData != null
								&& graphData.size() > 1) {
							graph_view_layout.setVisibility(View.VISIBLE);
							setGraph(graphData);
						} else {
							graph_view_layout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null || !isAdded()) {
							return;
						}
						hideProgress();
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 401) {
							data().logout(getActivity());
						}
						showProgressTop(false);
						ptr_layout.setRefreshComplete();
					}
				});

	}

	/**
	 * Opens the detail screen for the tapped post, passing its numeric id as a string; a post
	 * without a usable id is ignored by the empty catch.
	 */
	@Override
	public void onItemClicked(JSONObject item) {
		try {
			Intent commentsIntent = new Intent(getActivity(),
					FeedDetailScreenActivity.class);
			commentsIntent.putExtra(FeedDetailScreenActivity.KEY_POST_ID,
					"" + item.getLong("id"));
			startActivitySliding(commentsIntent);
		} catch (JSONException e) {
		}

	}

	/**
	 * Orders by view_count, larger first: for counts 5 and 3 it returns -1, placing 5 first.
	 * optLong reads a missing count as 0.
	 */
	class ViewsComparator implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject first, JSONObject second) {
			long valA = first.optLong("view_count");
			long valB = second.optLong("view_count");
			return valB < valA ? -1 : valB > valA ? 1 : 0;
		}

	}

	/**
	 * Same larger-first order as ViewsComparator, keyed on like_count.
	 */
	class LikesComparator implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject first, JSONObject second) {
			long valA = first.optLong("like_count");
			long valB = second.optLong("like_count");
			return valB < valA ? -1 : valB > valA ? 1 : 0;
		}

	}

	/**
	 * Same larger-first order, keyed on comment_count.
	 */
	class CommentsComparator implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject first, JSONObject second) {
			long valA = first.optLong("comment_count");
			long valB = second.optLong("comment_count");
			return valB < valA ? -1 : valB > valA ? 1 : 0;
		}

	}

	/**
	 * Same larger-first order, keyed on share_count.
	 */
	class SharesComparator implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject first, JSONObject second) {
			long valA = first.optLong("share_count");
			long valB = second.optLong("share_count");
			return valB < valA ? -1 : valB > valA ? 1 : 0;
		}

	}

	/**
	 * Highlights the chosen icon, sorts items in place largest first with the comparator for
	 * typeSort, and reverses the list when asc is false. The adapter shares the list, so
	 * notifyDataSetChanged is all it needs to redraw.
	 */
	public void sort(int typeSort, boolean asc) {
		selectFilters(typeSort);
		Comparator<JSONObject> c = null;
		switch (typeSort) {
		case 0:
			c = new ViewsComparator();
			break;
		case 1:
			c = new LikesComparator();
			break;
		case 2:
			c = new CommentsComparator();
			break;
		case 3:
			c = new SharesComparator();
			break;
		}
		// Before the first response, or with no posts, only the icon changes.
		if (adapter != null && items != null && items.size() > 0) {
			Collections.sort(items, c);
			if (!asc) {
				Collections.reverse(items);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * True until the first graph is drawn, so the load_graph placeholder fades out once and not on
	 * later redraws.
	 */
	private boolean firstime = true;

	/**
	 * Builds a fresh line graph from the points and puts it in graphHeader in place of the
	 * previous one. Each point plots timestamp against count, and the y axis is fixed from the
	 * data's min and max.
	 */
	public void setGraph(List<JSONObject> graphData) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// X-axis labels show month and day only.
		final SimpleDateFormat output = new SimpleDateFormat("MM/dd");
		GraphView.GraphViewData[] valuesData = new GraphView.GraphViewData[graphData.size()];
		if (graphData.size() > 0) {
			// Scans all points for the smallest and largest count, starting from the first.
			double max = graphData.get(0).optDouble("count");
			double min = graphData.get(0).optDouble("count");
			for (int n = 0; n < graphData.size(); n++) {
				double count = graphData.get(n).optDouble("count");
				// timestamp is multiplied by 1000 to give Date its milliseconds, so 1500 becomes
				// 1,500,000.
				Date date = new Date(graphData.get(n).optLong("timestamp") * 1000);
				valuesData[n] = new GraphView.GraphViewData(date.getTime(),
						count);
				if (count > max) {
					max = count;
				} else {
					if (count < min) {
						min = count;
					}
				}
			}

			GraphViewSeries.GraphViewSeriesStyle style = new GraphViewSeries.GraphViewSeriesStyle();
			style.thickness = 2;
			style.color = getResources().getColor(R.color.green_tsu);
			GraphViewSeries seriesRnd = new GraphViewSeries("", style,
					valuesData);
			final LineGraphView graphView = new LineGraphView(getActivity(), "");
			graphView.setDrawBackground(true);

			graphView.setCustomLabelFormatter(new CustomLabelFormatter() {

				@Override
				public String formatLabel(double value, boolean isValueX) {
					return Utils.coolFormat(value, 0);
				}

				@Override
				public String formatLabel(long value, boolean isValueX) {
					if (isValueX) {
						return output.format(new Date((long) value));
					} else {
						return null;
					}
				}
			});
			graphView.setBackgroundColor(getResources().getColor(
					R.color.green_tsu_transparent));
			// The top gets a margin of a twentieth of the range, and the bottom stays at 0 unless
			// counts go negative. Counts 10 to 50 give a range of 40, a top of 52 and a bottom of
			// 0; counts -10 to 30 give a top of 32 and a bottom of -12.
			if (min < 0) {
				graphView.setManualYAxisBounds(max + (max - min) / 20, min
						- (max - min) / 20, null);
			} else {
				graphView.setManualYAxisBounds(max + (max - min) / 20, 0, null);
			}
			graphView.getGraphViewStyle().setHorizontalLabelsColor(
					getResources().getColor(R.color.gray_divider));
			graphView.getGraphViewStyle().setVerticalLabelsColor(
					getResources().getColor(R.color.gray_divider));
			graphView.getGraphViewStyle().setGridColor(
					getResources().getColor(R.color.gray_divider));
			// heightLabel from onCreateView sets the label text size in pixels.
			graphView.getGraphViewStyle().setTextSize(heightLabel);
			graphView.getGraphViewStyle().setVerticalLabelsAlign(
					Paint.Align.CENTER);
			graphView.getGraphViewStyle().setNumVerticalLabels(6);
			graphView.getGraphViewStyle().setNumHorizontalLabels(6);
			graphView.addSeries(seriesRnd);
			// Clears the previous graph so only one is shown after each redraw.
			graphHeader.removeAllViewsInLayout();
			graphHeader.addView(graphView);
			// Fades the placeholder out over 800 ms the first time only.
			if (firstime && getActivity() != null && isAdded()) {
				ObjectAnimator fadeOut = ObjectAnimator.ofFloat(load_graph,
						"alpha", 1f, 0f);
				fadeOut.setDuration(800);
				fadeOut.start();
				firstime = false;
			}
		}
	}

	/**
	 * Reports the screen under "analytics" each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		trackScreen("analytics");
	}
}
