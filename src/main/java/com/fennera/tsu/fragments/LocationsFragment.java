/*
 * Lets the user pick a nearby venue as the current location. It waits for a device fix from the
 * GPS and/or network providers, and the first fix triggers a nearby-venue request whose results
 * fill the list. Tapping a venue stores it and goes back. If no provider is enabled, a dialog
 * offers the location settings. If no fix arrives within ten seconds, the host activity is
 * finished with a toast. Location updates stop in `onPause`.
 */
package com.fennera.tsu.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.SearchAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsFragment extends BaseFragment implements OnItemClickListener<JSONObject> , LocationListener {

	private SearchAdapter adapter;
	private View appView;
	private PagingListView mListView;
	/**
	 * Registered updates come at most every 2000 ms and only after the device has moved 200
	 * metres.
	 */
	private static final long MIN_TIME_BW_UPDATES = 2000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 200;
	private TextView noSearchFoundView;
private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    /**
     * The latest fix. It is null until the first `onLocationChanged`, and that first fix triggers
     * the venue request.
     */
    private Location location;
    private LocationManager locationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appView = inflater.inflate(R.layout.fragment_location, container, false);
		mListView = (PagingListView) appView.findViewById(R.id.listView);
		mListView.setHasMoreItems(false);
		noSearchFoundView = (TextView) appView.findViewById(R.id.no_data);
		noSearchFoundView.setText(getString(R.string.no_location_found));
		// The empty view stays hidden until a request fails or returns no venues.
		showNoSearchResultFound(false);
		getCurrentLocations();

		return appView;
	}
	
	@Override
	public void onPause() {
		// Stops provider callbacks while paused. `locationManager` is still null if
		// `getCurrentLocations` took the offline branch.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onPause();
	}

	void getLocations(Location currentlocation) {

		// Callbacks may arrive after the fragment is detached, when `getActivity` would be null.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (!TSUServerRequest.checkForConnection(getActivity())) {

			showSnack(getString(R.string.no_internet));
		} else {

			try {

				TSUServerRequest.getNearByLocation(getActivity(),
						currentlocation,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (getActivity() == null) {
									return;
								}

								if (!isAdded()) {
									return;
								}

								try {

									List<JSONObject> items = new ArrayList<JSONObject>();
									// Venues are read from the `venues` array inside the
									// `response` object of the reply.
									JSONArray hashArray = response
											.optJSONObject("response")
											.getJSONArray("venues");

									for (int i = 0; i < hashArray.length(); i++) {
										// Each venue is tagged with `islocation` set to true
										// before it reaches the adapter.
										items.add(hashArray.getJSONObject(i)
												.put("islocation", true));
									}

									// Zero venues show the empty view. Otherwise a new adapter
									// replaces any earlier one.
									if (hashArray.length() == 0) {
										showNoSearchResultFound(true);
									} else {
										adapter = new SearchAdapter(
												getActivity(), items,
												LocationsFragment.this);
										mListView.setAdapter(adapter);
									}
									hideProgress();
								} catch (JSONException e) {
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

								if (getActivity() == null || !isAdded()) {
									return;
								}

								// on logout
								if (error.networkResponse != null
										&& error.networkResponse.statusCode == 401) {
									data().logout(getActivity());
								}

								hideProgress();
								showNoSearchResultFound(true);

							}

						});
			} catch (Exception e) {
				showNoSearchResultFound(true);
				hideProgress();
			}

		}
	}

	@Override
	public void onItemClicked(JSONObject item) {
		// The chosen venue is stored through `data()`, and the screen is closed by simulating
		// back.
		data().setCurrentLocation(item);
		getActivity().onBackPressed();
	}
	
	 public void getCurrentLocations() {
	    	// With no connection, no provider is queried and no timeout is started.
	    	if (!TSUServerRequest.checkForConnection(getActivity())) {

	    		showSnack(getString(R.string.no_internet));

			} else {
				showProgress();

				try {
					locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

					// getting GPS status
					isGPSEnabled = locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);

					// getting network status
					isNetworkEnabled = locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

					if (!isGPSEnabled && !isNetworkEnabled) {
						// no network provider is enabled
						hideProgress();
						showDialogGPS();
					} else {
						// Both providers may be registered. Whichever delivers a fix first
						// triggers the request through `onLocationChanged`.
						if (isGPSEnabled) {
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER,
									MIN_TIME_BW_UPDATES,
									MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						}
						if (isNetworkEnabled) {
							locationManager
									.requestLocationUpdates(
											LocationManager.NETWORK_PROVIDER,
											MIN_TIME_BW_UPDATES,
											MIN_DISTANCE_CHANGE_FOR_UPDATES,
											this);
						}

						// Runs on the thread that created the handler, ten seconds later. It
						// finishes the activity only if still no fix has been received.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null || !isAdded()) {
									return;
								}
								if (location == null) {
									hideProgress();
									Toast.makeText(
											getActivity(),
											getString(R.string.no_location_at_the_moment),
											Toast.LENGTH_SHORT).show();
									getActivity().finish();
								}
							}
						}, 10000);

					}
				} catch (Exception e) {
					hideProgress();
					showNoSearchResultFound(true);
				}

				// On a first call `location` is still null, so the request comes from
				// `onLocationChanged`. Only a call made after a fix was stored requests at once.
				if (location != null) {
					getLocations(location);
				}

			}
		}
	 /**
	  * true shows the no-results view.
	  */
	 void showNoSearchResultFound(boolean show) {

			if (show)

				noSearchFoundView.setVisibility(View.VISIBLE);
			else
				noSearchFoundView.setVisibility(View.GONE);
		}

	    @Override
	    public void onLocationChanged(Location location) {
	        // Only the first fix starts a request; later fixes just replace the field. Setting the
	        // field also stops the ten-second timeout from finishing the activity.
	        if(this.location == null) {
	            getLocations(location);
	        }
	        this.location = location;
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {

	    }

	    @Override
	    public void onProviderEnabled(String provider) {

	    }

	    @Override
	    public void onProviderDisabled(String provider) {

	    }
	     
		private void showDialogGPS(){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog cannot be cancelled, so one of its two buttons must be chosen. "Ignore"
			// leaves the progress hidden and the list empty.
			builder.setCancelable(false);
			builder.setTitle("Story location");
			builder.setMessage("Activate to add a location to your story");
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("Activate",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
							// Opens the system location-source settings screen.
							startActivitySliding(new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					});
			builder.setNegativeButton("Ignore",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
}
