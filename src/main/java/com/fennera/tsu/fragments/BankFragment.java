/*
 * Shows the user's wallet: a header with yesterday's royalty change, the pending balance and a
 * line graph, above a list of transactions fetched from the server. refreshFreshDataFromServer
 * sends the request, first from onCreateView and again on each pull-to-refresh. Its response
 * listener fills items, variationData and acountData, builds a new adapter and hands the two
 * reversed graph lists to setGraph. Taps on the two header layouts switch the graph between credit
 * amounts and a running balance, with alreadyVariation recording which one is drawn. When the
 * user's monetization policy version is below the current one, a web page with an accept button is
 * shown, and acceptBank hides it once the server confirms.
 */
package com.fennera.tsu.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.BankAdapter;
import com.fennera.tsu.views.graphview.CustomLabelFormatter;
import com.fennera.tsu.views.graphview.GraphView;
import com.fennera.tsu.views.graphview.GraphViewSeries;
import com.fennera.tsu.views.graphview.LineGraphView;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class BankFragment extends BaseFragment implements OnRefreshListener{


	private PagingListView listView;
	private PullToRefreshLayout ptr_layout;
	private BankAdapter adapter;
	private TextView variation,total,no_data;
	/**
	 * items holds every transaction in server order for the list; variationData holds only entries
	 * with a credit key and acountData holds every entry, and both are reversed in place before
	 * graphing. A refresh replaces all three with new lists.
	 */
	private List<JSONObject> items,variationData,acountData;

	private LinearLayout graphHeader,bank_accept_terms_layout;
	private ImageView graphIcon1,graphIcon2;
	private WebView webview;
	private TextView bank_accept_terms;
	private CircularProgressBar web_progress;
	private View load_graph;
	private RelativeLayout layout_total,layout_variation;
	private FrameLayout graph_view_layout;
	/**
	 * Balance from the last response; setGraph starts its running-balance walk from it, and uses
	 * it as the top y bound when a balance graph dips below zero.
	 */
	private double pending_balance; 
	private JSONArray postsArray;
	private int heightLabel;
	
	/**
	 * Graph label text size in dp; onCreateView converts it to pixels in heightLabel, so a display
	 * density of 2.0 gives 18 px.
	 */
	int HEIGHT_DIP = 9;


	public BankFragment() {
		super();
	}

	public static BankFragment newInstance(Bundle args) {
		BankFragment fragment = new BankFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
		
		trackScreen("wallet");
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		heightLabel = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DIP, getResources().getDisplayMetrics()));
		
		View appView = inflater.inflate(R.layout.fragment_bank, container, false);


		listView = (PagingListView) appView.findViewById(R.id.pagingListView);
		// Every transaction arrives in one response, so paging is turned off here and again after
		// each response.
		listView.setHasMoreItems(false);


		ptr_layout = (PullToRefreshLayout) appView.findViewById(R.id.ptr_layout);


		View headerView = getActivity().getLayoutInflater()
				.inflate(R.layout.header_bank, null);

		variation = (TextView) headerView.findViewById(R.id.textView1);
		total = (TextView) headerView.findViewById(R.id.textView2);
		graphHeader = (LinearLayout) headerView.findViewById(R.id.graph_view);
		layout_total =  (RelativeLayout) headerView.findViewById(R.id.layout_total);
		layout_variation =  (RelativeLayout) headerView.findViewById(R.id.layout_variation);
		graphIcon1 = (ImageView) headerView.findViewById(R.id.graphicon1);
		graphIcon2 = (ImageView) headerView.findViewById(R.id.graphicon2);
		load_graph = headerView.findViewById(R.id.load_graph);
		graph_view_layout = (FrameLayout) headerView.findViewById(R.id.graph_view_layout);
		no_data = (TextView) headerView.findViewById(R.id.no_data);
		
		bank_accept_terms_layout = (LinearLayout) appView.findViewById(R.id.bank_accept_terms_layout);
		webview = (WebView) appView.findViewById(R.id.webview);
		web_progress = (CircularProgressBar) appView.findViewById(R.id.web_progress);
		bank_accept_terms = (TextView) appView.findViewById(R.id.bank_accept_terms);

		listView.addHeaderView(headerView);
		items = new ArrayList<JSONObject>();
		variationData = new ArrayList<JSONObject>();
		acountData = new ArrayList<JSONObject>();

		AdView mAdView = (AdView) headerView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// A pull on any child starts a refresh, and onRefreshStarted receives it.
		ActionBarPullToRefresh.from(getActivity())
		.allChildrenArePullable()
		.listener(this)
		.setup(ptr_layout);


		// The first load runs as soon as the views exist; pull-to-refresh repeats it later.
		refreshFreshDataFromServer();
		return appView;
	}



	@Override
	public void onRefreshStarted(View view) {
		// The pull indicator stops at once and the activity's top progress bar shows the load
		// instead. The lists, balance and graph choice are reset so the response fills new ones
		// and starts on the credit graph.
		ptr_layout.setRefreshing(false);
		showProgressTop(true);
		items = new ArrayList<JSONObject>();
		variationData = new ArrayList<JSONObject>();
		acountData = new ArrayList<JSONObject>();
		pending_balance = 0;
		alreadyVariation = true;
		refreshFreshDataFromServer();
	}


	

	void refreshFreshDataFromServer() {
		// Without an attached activity, getString, getResources and the progress helpers have no
		// activity to work with, so the call ends early.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (!TSUServerRequest.checkForConnection(getActivity())) {
			showSnack(getString(R.string.no_internet));
			showProgressTop(false);
			return;
		}
		// The full-screen progress shows only for the first load, before any adapter exists; later
		// loads use the top progress bar.
		if(adapter == null){
			showProgress();
		}

		TSUServerRequest.requestBankData(getActivity(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The fragment may have been detached while the request was in flight.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				hideProgress();
				showProgressTop(false);
				ptr_layout.setRefreshComplete();
				listView.setHasMoreItems(false);
				listView.setIsLoading(false);

				try {
					JSONObject dataObject = response.getJSONObject("data");
					no_data.setVisibility(View.GONE);
					// optInt gives 0 for a missing key, so the terms panel shows only when the
					// current version is present and higher than the user's.
					if(dataObject.optInt("user_monetization_policy_version") < dataObject.optInt("current_monetization_policy_version")){
						bank_accept_terms_layout.setVisibility(View.VISIBLE);

						webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						webview.getSettings().setLoadWithOverviewMode(true);
						webview.getSettings().setUseWideViewPort(true);
						webview.getSettings().setJavaScriptEnabled(true);
						// Links open inside the same view, and the spinner hides when a page
						// finishes. A load error swaps in a bundled asset page, and any
						// certificate error cancels the load.
						webview.setWebViewClient(new WebViewClient() {
							@Override 
							public boolean shouldOverrideUrlLoading(WebView view, String url) { 
								view.loadUrl(url); 
								return true; 
							} 

							@Override
							public void onPageFinished(WebView view, String url) {
								web_progress.setVisibility(View.GONE);
							}
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
								view.loadUrl("file:///android_asset/url_not_found.html"); 
							} 
							@Override
							public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
								handler.cancel();
							}
						});
						webview.loadUrl(getString(R.string.bank_url));


						bank_accept_terms.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								acceptBank();
							}
						});
					}
					String variationString;
					// The sign comes first: -0.1234 becomes "-$0.123" and 0.5 becomes "+$0.500".
					// This lets the spans below style character 0 (the sign) and character 1 (the
					// dollar sign).
					if(dataObject.getDouble("royalty_yesterday") < 0.0){
						variationString =  String.format("-$%.3f", Math.abs(dataObject.getDouble("royalty_yesterday")));
					}else{
						variationString =  String.format("+$%.3f", dataObject.getDouble("royalty_yesterday"));
					}
					String totalString;
					if(dataObject.getDouble("pending_balance") < 0.0){
						totalString =  String.format("$%.3f", dataObject.getDouble("pending_balance"));
					}else{
						totalString =  String.format("$%.3f", dataObject.getDouble("pending_balance"));
					}
					pending_balance = dataObject.getDouble("pending_balance");
					SpannableString spannedVariation = new SpannableString(variationString);
					// The sign is drawn green at 70% size and the dollar sign at 80%. In
					// totalString the dollar sign is at index 0, so only that character is shrunk.
					spannedVariation.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_green)), 0, 1, 0);
					spannedVariation.setSpan(new RelativeSizeSpan(0.7f), 0, 1, 0);
					spannedVariation.setSpan(new RelativeSizeSpan(0.8f), 1, 2, 0);
					SpannableString spannedTotal = new SpannableString(totalString);
					spannedTotal.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);

					variation.setText(spannedVariation, TextView.BufferType.SPANNABLE);
					total.setText(spannedTotal, TextView.BufferType.SPANNABLE);
					
					JSONArray postArray  = dataObject.getJSONArray("transactions");

					// Each entry goes into items and acountData; only entries with a credit key
					// also go into variationData, so the credit graph never shows debits.
					for (int i = 0; i < postArray.length(); i++) {
						items.add(postArray.getJSONObject(i));
						if(postArray.getJSONObject(i).has("credit")){
							variationData.add(postArray.getJSONObject(i));
						}
						acountData.add(postArray.getJSONObject(i));
					}

					// A refresh gives items a new list, so each response hands its list to a new
					// adapter.
					adapter = new BankAdapter(getActivity(), items);
					listView.setAdapter(adapter);

					if (items == null || items.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
					}

					// A line needs at least two points, so the graph and its icons show only when
					// both lists hold more than one entry.
					if(variationData!= null && variationData.size()>1 && acountData != null && acountData.size()>1){
						graph_view_layout.setVisibility(View.VISIBLE);
						graphIcon1.setVisibility(View.VISIBLE);
						graphIcon2.setVisibility(View.VISIBLE);
						// Reversed in place, so the graph runs opposite to the list's order.
						// setGraph walks the balance from the last entry of the reversed list back
						// to the first.
						Collections.reverse(variationData);
						Collections.reverse(acountData);
						setGraph(variationData, true);
						layout_variation.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Redraws only on an actual switch; alreadyVariation true means
								// the credit graph is showing, and the total handler below checks
								// the opposite.
								if(!alreadyVariation){
									setGraph(variationData, true);
									alreadyVariation = !alreadyVariation;
								}
							}
						});
						layout_total.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(alreadyVariation){
									setGraph(acountData, false);
									alreadyVariation = !alreadyVariation;
								}

							}
						});
					}else{
						layout_variation.setOnClickListener(null);
						layout_total.setOnClickListener(null);
						graphIcon1.setVisibility(View.GONE);
						graphIcon2.setVisibility(View.GONE);
						graph_view_layout.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A missing or mistyped field anywhere above ends up here: the graph toggles
					// are unbound, the icons are hidden and the empty message is shown.
					layout_variation.setOnClickListener(null);
					layout_total.setOnClickListener(null);
					graphIcon1.setVisibility(View.GONE);
					graphIcon2.setVisibility(View.GONE);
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
				// An HTTP 401 means the server refused the session, so the user is logged out.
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
	 * Tells the server that the user accepts the current terms. Only a success response hides the
	 * terms panel, so a failed call leaves it up for another tap.
	 */
	private void acceptBank() {
		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (!TSUServerRequest.checkForConnection(getActivity())) {
			showSnack(getString(R.string.no_internet));
			return;
		}

		showProgress();

		TSUServerRequest.requestAcceptBank(getActivity(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				hideProgress();
				if(bank_accept_terms_layout!=null){
					bank_accept_terms_layout.setVisibility(View.GONE);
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

	private boolean alreadyVariation = true;
	/**
	 * firstime makes the loading overlay fade out over 800 ms after the first graph is drawn, and
	 * never again.
	 */
	private boolean firstime = true;
	
	/**
	 * Draws items as a line graph into graphHeader, replacing any graph already there. With
	 * variation true each point is a credit amount, and a debit would be negative. Otherwise each
	 * point is a running balance, which is first computed and stored under "total" in each entry.
	 */
	public void setGraph(List<JSONObject> items,boolean variation){
		if (getActivity() == null || !isAdded()) {
			return;
		}

		 if(!variation){
			 // Rebuild the running balance backwards from the current pending balance
			 double pending = pending_balance;
			 double totalIncrement = 0;
			for (int i = items.size()-1; i>=0; i--){
				try {
					if(items.get(i).has("credit")){

						// With pending_balance 10.0, a last entry crediting 2.0 gets total 8.0,
						// and an earlier entry debiting 1.0 then gets 9.0. An entry with neither
						// key repeats the previous total, and a bad value is logged and skipped.
						totalIncrement = pending - items.get(i).getDouble("credit");
					}else if(items.get(i).has("debit")){

						totalIncrement = pending + items.get(i).getDouble("debit");
					}

					items.get(i).put("total", totalIncrement);
					pending = totalIncrement;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


		// created_at must start with a month/day/year date; the x axis shows only month/day.
		final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		
		final SimpleDateFormat output = new SimpleDateFormat("MM/dd");

		try{
			GraphView.GraphViewData[] valuesData = new GraphView.GraphViewData[items.size()];

			// max and min start from the first point so the loop can widen them. With no entries
			// nothing is drawn and the old graph stays.
			if (items.size() > 0) {
				double max;
				double min;
				if(variation){
					if(items.get(0).has("credit")){
						max = items.get(0).getDouble("credit");
						min = items.get(0).getDouble("credit"); 
					}else {
						max =  -items.get(0).getDouble("debit");
						min =  -items.get(0).getDouble("debit"); 
					}
				}else{
					max =  items.get(0).getDouble("total");
					min =  items.get(0).getDouble("total"); 
				}
				Date date = null;
				for (int i = 0; i < items.size(); i++) {
					double amount = 0;
					if(items.get(i).has("credit")){
						amount = items.get(i).getDouble("credit");
					}else if(items.get(i).has("debit")){
						amount = -items.get(i).getDouble("debit");
					}
					if(!variation){
						amount = items.get(i).getDouble("total");
					}
					date = null;
					try {
						date = sdf.parse(items.get(i).optString("created_at"));
					} catch (ParseException e) {
						e.printStackTrace();
						// Turning the parse failure into a JSONException lets the outer handler
						// log it and return before the old graph is removed.
						throw new JSONException("created_at: " + e.getMessage());
					}

					// A date that fails to parse ends the drawing above, through the
					// JSONException handler, so date is never null here.
					valuesData[i] = new GraphView.GraphViewData(date.getTime(), amount);


					if(amount>max){
						max = amount;
					}else if(amount<min){
						min = amount;
					}

				}

				int thick = 2;
				GraphViewSeries.GraphViewSeriesStyle mStyleRnd = new GraphViewSeries.GraphViewSeriesStyle();
				mStyleRnd.thickness = thick;
				mStyleRnd.color = getResources().getColor(R.color.green_tsu);

				GraphViewSeries seriesRnd = new GraphViewSeries("", mStyleRnd,valuesData);

				GraphView graphView = new LineGraphView(getActivity(), "");
				((LineGraphView) graphView).setDrawBackground(true);

				graphView.setCustomLabelFormatter(new CustomLabelFormatter() {

					@Override
					public String formatLabel(long value, boolean isValueX) {

						if (isValueX) {
							// X values are epoch milliseconds from date.getTime(), so they format
							// back to month/day.
							return output.format(new Date(value));
						}
						return null; // let graphview generate Y-axis label
											
					}

					@Override
					public String formatLabel(double value, boolean isValueX) {
						// Y labels use a space for grouping and three decimals, then every dot
						// becomes a comma. So 1234.5 gives "1 234,500" in a locale whose decimal
						// separator is a dot or a comma.
						DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
						decimalFormatSymbols.setGroupingSeparator(' ');
						DecimalFormat format = new DecimalFormat("###,###,##0.000", decimalFormatSymbols);
						String formatted = format.format(value);
						formatted = formatted.replace(".", ",");
						return formatted;
					}
				});

				graphView.setBackgroundColor(getResources().getColor(R.color.green_tsu_transparent));
				
				// The range is padded by a twentieth of its span. For the credit graph with max 3
				// and min -1, the span of 4 gives bounds of 3.2 and -1.2. A balance graph below
				// zero tops out at pending_balance, and with nothing below zero the axis starts at
				// 0.
				if(min<0){
					graphView.setManualYAxisBounds(variation? (max-min)/(double)20 + max:pending_balance,min-(max-min)/(double)20,null);
				}else{
					graphView.setManualYAxisBounds(variation? (max-min)/(double)20 + max:max,0,null);
				}
				graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.gray_divider));
				graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.gray_divider));
				graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.gray_divider));
				graphView.getGraphViewStyle().setTextSize(heightLabel);
				
				graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);

				graphView.getGraphViewStyle().setNumVerticalLabels(6);
				graphView.getGraphViewStyle().setNumHorizontalLabels(6);

				graphView.addSeries(seriesRnd); // data
				// Clearing first keeps a single graph in the header across redraws.
				graphHeader.removeAllViewsInLayout();
				graphHeader.addView(graphView);

				// The icon of the graph now shown turns green and the other turns grey; mutate
				// keeps the tint off other users of the same drawable.
				if(variation){
					graphIcon1.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.green_tsu), PorterDuff.Mode.SRC_ATOP);
					graphIcon2.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.gray_stats), PorterDuff.Mode.SRC_ATOP);
				}else{
					graphIcon2.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.green_tsu), PorterDuff.Mode.SRC_ATOP);
					graphIcon1.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.gray_stats), PorterDuff.Mode.SRC_ATOP);
				}

				if(firstime){
					if (getActivity() == null || !isAdded()) {
						return;
					}
					ObjectAnimator fadeOut = ObjectAnimator.ofFloat(load_graph, "alpha",  1f, 0f);
					fadeOut.setDuration(800);
					fadeOut.start();
					firstime = false;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
