/*
 * Shows the home news feed in a paging list and mixes sponsored items in among the posts. A
 * refresh or page load resets a two-flag gate in allReady, then sends an ad request through getAd
 * and a feed request through getNews. Each answer returns to allReady, and only once both the ad
 * side and the post side have answered does it place the ad, create the adapter if needed and
 * clear the loading indicators. Posts collect in one shared list, deduplicated by id, which the
 * adapter shows and the news cookie stores. checkMore asks for newer posts and shows a tappable
 * banner.
 */
package com.fennera.tsu.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.cookie.event.NewsEvent;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;
import com.fennera.tsu.shared.DataUtils;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.NewsFeedAdapter;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HomeFragment extends BaseFragmentWithListener implements OnRefreshListener {

	private static final String TAG = "HomeFragment";

	/**
	 * This is the activity captured in onCreateView, used as the context for requests and intents
	 * started from callbacks.
	 */
	private Context ctx;

	/**
	 * ButterKnife.inject in onCreateView fills these four fields, so they are null until the view
	 * exists.
	 */
	@InjectView(R.id.pagingListView)
	PagingListView listView;

	@InjectView(R.id.no_data)
	TextView no_data;

	@InjectView(R.id.ptr_layout)
	PullToRefreshLayout ptr_layout;

	@InjectView(R.id.new_posts)
	TextView new_posts;

	/**
	 * Only allReady creates this, once a load completes; refreshNews sets it to null so the next
	 * completed load builds a fresh adapter over the same items list.
	 */
	private NewsFeedAdapter adapter;
	/**
	 * These are gate flags for allReady: a load finishes only when gotAd and gotContent are both
	 * true; ad holds the parsed ad until it is inserted.
	 */
	boolean gotAd = false;
	boolean gotContent = false;
	FeedItem ad = null;

	/**
	 * This is the single backing list shared with NewsFeedAdapter, so changing it and calling
	 * notifyDataSetChanged updates the screen.
	 */
	private final List<FeedItem> items = Collections.synchronizedList(new ArrayList<FeedItem>());
	/**
	 * getAd sets this after queuing its request. The no-ad and error paths of getAd and the error
	 * path of getSponsoredPost complete the gate only while it is true, then clear it, so they
	 * close the ad side at most once per getAd call.
	 */
	private boolean flagNewLoad = false;
	/**
	 * Holds the ids of posts already in items; it is cleared on every refresh and on every
	 * first-page answer.
	 */
	private HashSet<Integer> ids = new HashSet<Integer>();
	/**
	 * Holds the raw data array of the latest first-page answer, which is written to storage in
	 * onPause.
	 */
	private JSONArray arrayToStore;
	/**
	 * Allows checkMore to run only once; only onCreateView clears it.
	 */
	private boolean flag_refresh = false;
	private boolean noMore = false;

	/**
	 * Holds the count of newer posts from the last checkMore answer, and is -1 until one arrives.
	 */
	private int moreNb = -1;

	public static HomeFragment newInstance(Bundle args) {
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing before the view exists.
	 */
	public void goTop() {
		if (listView != null) {
			listView.smoothScrollToPositionFromTop(0, 0);
		}
	}

	/**
	 * Starts a full reload unless one is already running. It resets the gate, drops the adapter so
	 * allReady builds a new one, and requests the ad and the first page (empty timestamp) side by
	 * side.
	 */
	public void refreshNews() {
		if (getActivity() != null && isAdded() && listView != null && !listView.isLoading()) {
			listView.setIsLoading(true);
			if (new_posts != null) {
				new_posts.setVisibility(View.GONE);
			}
			ids = new HashSet<>();
			adapter = null;
			allReady(true, null, false);
			getAd();
			getNews("", true);
		}

	}

	@Override
	public void onRefreshStarted(View view) {
		// The library's own indicator stops at once; the fragment's top progress bar is shown
		// instead, and allReady or a failure clears it.
		ptr_layout.setRefreshing(false);
		showProgressTop(true);
		if (getActivity() != null && getActivity() instanceof BottomNavActivity) {
			((BottomNavActivity) getActivity()).refreshNotif();
		}

		if (listView != null && !listView.isLoading())
			refreshNews();

	}

	/**
	 * An empty timestamp loads the first page; otherwise timestamp is a query such as
	 * "until=<timestamp>".
	 */
	public void getNews(final String timestamp, boolean refresh) {

		if (getActivity() != null && isAdded()) {
			if (no_data != null) {
				no_data.setVisibility(View.GONE);
			}

			// When offline, every loading indicator is stopped without completing the allReady
			// gate.
			if (!TSUServerRequest.checkForConnection(getActivity())) {
				showSnack(getString(R.string.no_internet));
				if (listView != null) {
					listView.setIsLoading(false);
				}
				hideProgress();
				showProgressTop(false);
				return;
			} else {
				// The full-screen progress appears only while the list is empty.
				if (items.size() == 0)
					showProgress();
				TSUServerRequest.requestNewsFeed(getActivity(), timestamp, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() != null && isAdded()) {

							// A first-page answer replaces everything: the adapter is detached
							// while it and items are emptied, ids is reset, and the raw data array
							// is kept for onPause.
							if ("".equals(timestamp)) {
								if (adapter != null){
									listView.setAdapter(null);
									adapter.clear();
									items.clear();
									adapter.notifyDataSetChanged();
									listView.setAdapter(adapter);

							}else{
									items.clear();
							}
								ids = new HashSet<Integer>();
								arrayToStore = response.optJSONArray("data");
							}

							if (new_posts != null) {
								new_posts.setVisibility(View.GONE);
							}

							allReady(false, response, false);

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && isAdded()) {
							hideProgress();
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) data().logout(getActivity());
							// With failedPost and no payload, allReady marks both sides answered,
							// so the gate finishes at once with the items already loaded.
							allReady(false, null, true);

							listView.setIsLoading(false);
							listView.setHasMoreItems(false);
							showProgressTop(false);
						}
					}
				});
			}
		}
	}

	void allReady(final boolean reset, final JSONObject dataOrAd, final boolean failedPost) {
		allReady(reset, dataOrAd, failedPost, false);
	}

	/**
	 * reset clears the gate and the pending ad. Otherwise a non-ad payload with a "data" key is a
	 * post page, and anything else, null included, counts as the ad side's answer.
	 */
	void allReady(final boolean reset, final JSONObject dataOrAd, final boolean failedPost, final boolean isAd) {
		if (reset) {
			gotAd = false;
			gotContent = false;
			ad = null;
		} else {
			if (failedPost)
				gotContent = true;
			if (dataOrAd != null && !isAd && dataOrAd.has("data")) {
				gotContent = true;
				JSONObject j;
				JSONArray postArray = dataOrAd.optJSONArray("data");
				// An empty page tells the list there is nothing more to page in.
				listView.setHasMoreItems(postArray.length() > 0);
				for (int i = 0; i < postArray.length(); i++) {
					j = postArray.optJSONObject(i);
					int id = j.optInt("id");
					// A post already in ids, for example one repeated across two pages, is
					// skipped.
					if (!ids.contains(id)) {
						ids.add(id);
						items.add(FeedItemWrapper.parseFeedItem(getActivity(), j, FeedItemWrapper.type_post.FEED_POST));
					}
				}
				// The whole list is saved to the news cookie, not just the new page.
				cookies().news().save(items, TAG);
			} else {
				// Null payloads also reach this branch, which is how the ad fallbacks and failed
				// feed requests close the ad side.
				gotAd = true;
				if (dataOrAd != null) {
					// Smaato answers are parsed directly; answers carrying an "ads" object, which
					// getSponsoredPost adds, are parsed from it whatever its provider.
					if (dataOrAd.has("provider") && "smaato".equals(dataOrAd.optString("provider"))) {
						ad = FeedItemWrapper.parseFeedItemFromSmaato(getActivity(), dataOrAd, FeedItemWrapper.type_post.FEED_POST);
					} else if (dataOrAd.has("ads") && "tsu".equals(dataOrAd.optJSONObject("ads").optString("provider"))) {
						ad = FeedItemWrapper.parseFeedItemFromAds(getActivity(), dataOrAd, FeedItemWrapper.type_post.FEED_POST);
					} else if (dataOrAd.has("ads"))
						ad = FeedItemWrapper.parseFeedItemFromAds(getActivity(), dataOrAd, FeedItemWrapper.type_post.FEED_POST);
				}
			}
			// Wait until both the posts and the ad request have answered
			if (gotAd && gotContent) {

				// size is the count before the ad goes in, so the empty check and the
				// MAX_POST_FEED limit below do not count the ad.
				int size = items.size();
				if (ad != null) {
					// Insert the ad only if no sponsored item is already among the recent posts
					if (size > 7) {
						// With more than 7 items, the ad goes in six places before the end unless
						// a sponsored item is already in the window checked below.
						boolean add = true;
						// The window runs from index size-10 to size-2. For example, size 20
						// checks 10..18 and puts the ad at index 14. With size 8 the window starts
						// at -2, and the i >= 0 guard skips those indexes.
						for (int i = size - 10; i < size - 1; i++) {
							if (i >= 0 && i < size - 1 && items.get(i).getIs_sponsored()) {
								add = false;
								break;
							}
						}
						if (add) {
							items.add(size - 6, ad);
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					} else if (size > 1) {
						// With 2 to 7 items, every item but the last is checked, and the ad goes
						// in at index 1, right after the first post; with one item or none, no ad
						// is placed.
						boolean add = true;
						for (int i = 0; i < size - 1; i++) {
							if (i >= 0 && i < size - 1 && items.get(i).getIs_sponsored()) {
								add = false;
								break;
							}
						}
						if (add) {
							items.add(1, ad);
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}

				if (size == 0) no_data.setVisibility(View.VISIBLE);
				// Paging stops once more than Utils.MAX_POST_FEED posts are loaded.
				if (size > Utils.MAX_POST_FEED) {
					listView.setHasMoreItems(false);
				}

				// The adapter is created once; later pages reuse it because it reads the same
				// items list.
				if (adapter == null) {
					adapter = new NewsFeedAdapter((BaseActivity) getActivity(), items, this);
					listView.setAdapter(adapter);
				}

				hideProgress();
				showProgressTop(false);
				listView.setIsLoading(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		showProgress();
		ctx = getActivity();
		flag_refresh = false;

		// Sends an ad request right away; its answer feeds the same allReady gate as the first
		// page.
		getAd();

		View appView = inflater.inflate(R.layout.fragment_home, container, false);
		// Fills the four @InjectView fields; nothing below may use them before this line.
		ButterKnife.inject(this, appView);

		// Any child of ptr_layout can start a pull, and a pull calls onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity())
				.allChildrenArePullable()
				.listener(this)
				.setup(ptr_layout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (i < items.size()) {
					FeedItem item = items.get(i);

					// The item is cached in the feedItem cookie under its id before the detail
					// screen opens with that id as a string extra.
					cookies().feedItem(item.getId()).save(item, TAG);
					Intent commentsIntent = new Intent(ctx, FeedDetailScreenActivity.class).putExtra(FeedDetailScreenActivity.KEY_POST_ID, item.getId() + "");

					startActivitySliding(commentsIntent);
				}
			}
		});
		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Pages only when items exist, because the query uses the last item's timestamp;
				// for example, a last timestamp of 1500 gives "until=1500". The gate is reset but
				// the adapter is kept, so new posts are appended.
				if (items.size() > 0) {

					allReady(true, null, false);
					listView.setIsLoading(true);

					getAd();

					getNews("until=" + items.get(items.size() - 1).getTimestamp(), false);
				}
			}
		});

		// A fragment kept across view recreation still has its adapter; it is emptied and attached
		// to the new list view.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.clear();
			items.clear();
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		} else {
			items.clear();
		}
		return appView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays registered for the fragment's whole life, paired with the unregister in onDestroy,
		// so onNewsUpdated receives NewsEvent posts.
		cookies().getCookieBus().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without newSession, cached data is shown first. gotAd is preset so the cached page alone
		// completes the gate, and checkMore then asks for posts newer than its first timestamp.
		// Without a cache, a full reload runs.
		if (!getActivity().getIntent().getBooleanExtra("newSession", false) && adapter == null) {
			JSONObject j = DataUtils.retreiveData(getActivity());
			if (j != null) {
				gotAd = true;
				allReady(false, j, false);
				if (j.has("data") && j.optJSONArray("data") != null && j.optJSONArray("data").length() > 0)
					checkMore("since=" + String.valueOf(j.optJSONArray("data").optJSONObject(0).optLong("timestamp")));
			} else
				refreshNews();
		} else {

			refreshNews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return, the list is redrawn, and posts newer than the top item's timestamp are
		// checked for, subject to flag_refresh.
		if (getActivity() != null && isAdded() && adapter != null) {

			adapter.notifyDataSetChanged();
			if (adapter != null && adapter.getCount() > 0 && adapter.getItem(0) != null) {
				checkMore("since=" + String.valueOf(adapter.getItem(0).getTimestamp()));
			}
		}
	}

	@Override
	public void onPause() {
		// Stops all loading indicators, then persists the last first-page data, which
		// onActivityCreated can restore.
		if (ptr_layout != null && listView != null) {
			showProgressTop(false);
			ptr_layout.setRefreshComplete();
			listView.setIsLoading(false);
			hideProgress();
		}
		DataUtils.saveData(getActivity(), arrayToStore);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		cookies().getCookieBus().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onNewsUpdated(NewsEvent event) {
		if (adapter != null) {
			// This is a reference comparison: an event carrying this same items object only needs
			// a redraw, while any other collection replaces the list's contents.
			if (event.getCookie() != items) {
				listView.setAdapter(null);
				adapter.clear();
				items.clear();
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				items.addAll((Collection<FeedItem>) event.getCookie());
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void checkMore(String since) {
		if (getActivity() != null && isAdded() && (!flag_refresh)) {
			// Set before the request and never cleared here, so later calls are ignored until
			// onCreateView runs again.
			flag_refresh = true;
			TSUServerRequest.checkNewsFeed(ctx, since, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (getActivity() != null && isAdded()) {
						if (response.has("count") && response.optInt("count") > 0) {
							moreNb = response.optInt("count");
							new_posts.setVisibility(View.VISIBLE);

							// One new post uses the singular text; for example, a count of 3 shows
							// "3 " followed by the plural string.
							if (moreNb > 1)
								new_posts.setText(moreNb + " " + getString(R.string.new_posts));
							else
								new_posts.setText(getString(R.string.new_post));

							// Slides the banner down into place from 300 pixels above, over 500
							// ms.
							ObjectAnimator anim = ObjectAnimator.ofFloat(new_posts, "translationY", -300, 0);
							anim.setDuration(500);
							anim.setInterpolator(new AccelerateDecelerateInterpolator());
							anim.start();

							// Tapping the banner runs a full reload, which hides the banner again.
							new_posts.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showProgressTop(true);
									refreshNews();
								}
							});
						}
						// Runs for every answer, not only when new posts exist.
						Utils.showError(getActivity(), response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getActivity() != null && isAdded()) {
						Utils.showError(getActivity(), error);
						if (error.networkResponse != null && error.networkResponse.statusCode == 401) data().logout(getActivity());
						error.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * A smaato answer goes to allReady as the ad. A tsu or other answer with a positive post_id
	 * (inside body for tsu, top-level otherwise) is fetched through getSponsoredPost. Anything
	 * else closes the ad side with a null payload.
	 */
	void getAd() {
		if (getActivity() != null && isAdded()) {
			if (!TSUServerRequest.checkForConnection(getActivity())) {
				showSnack(getString(R.string.no_internet));
				return;
			} else {
				TSUServerRequest.requestAdPostId(TSUServerRequest.adFormatNative, ctx, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() != null && isAdded()) {
							if (response.has("provider") && "smaato".equals(response.optString("provider"))) {
								data().setPreference("adsid", response.optJSONObject("body").optString("uuid"));

								if (response != null)
									allReady(false, response, false, true);
								else
									allReady(false, null, false);
							} else if (response.has("provider") && "tsu".equals(response.optString("provider"))) {
								if (response != null && response.optJSONObject("body").optLong("post_id") > 0) {
									data().setPreference("adsid", response.optJSONObject("body").optString("uuid"));
									getSponsoredPost(response);
								} else if (getActivity() != null && isAdded() && flagNewLoad) {
									// This branch requires flagNewLoad to be true, so the toggle
									// always clears it.
									flagNewLoad = flagNewLoad ? false : true;
									allReady(false, null, false);
								}
							} else {
								if (response != null && response.optLong("post_id") > 0) {
									data().setPreference("adsid", response.optString("uuid"));
									getSponsoredPost(response);
								} else if (getActivity() != null && isAdded() && flagNewLoad) {
									flagNewLoad = flagNewLoad ? false : true;
									allReady(false, null, false);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && isAdded() && flagNewLoad) {
							flagNewLoad = flagNewLoad ? false : true;
							allReady(false, null, false);
						}
					}
				});
				flagNewLoad = true;
			}
		}
	}

	/**
	 * Reads the post id from post_id at the top level or inside body; when neither is present, the
	 * ad side closes with nothing.
	 */
	void getSponsoredPost(final JSONObject adObject) {
		if (getActivity() != null && isAdded()) {
			if (!TSUServerRequest.checkForConnection(getActivity())) {
				showSnack(getString(R.string.no_internet));
				return;
			} else {

				Long id = null;
				if (adObject.has("post_id")) id = adObject.optLong("post_id");
				else if (adObject.has("body") && adObject.optJSONObject("body").has("post_id"))
					id = adObject.optJSONObject("body").optLong("post_id");

				if (id == null) allReady(false, null, false);
				else {

					TSUServerRequest.requestPost(ctx, id, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							if (getActivity() != null && isAdded()) {
								if (response != null) {
									try {
										// Attaching the ad object under "ads" makes allReady parse
										// this post with parseFeedItemFromAds.
										response.put("ads", adObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									allReady(false, response, false, true);
								} else allReady(false, null, false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getActivity() != null && isAdded() && flagNewLoad) {
								flagNewLoad = flagNewLoad ? false : true;
								allReady(false, null, false);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen as "home".
		trackScreen("home");
	}


}
