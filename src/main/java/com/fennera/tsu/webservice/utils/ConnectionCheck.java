/*
 * Tells whether the device's active network is connected or connecting. It answers false when the
 * context is null, when there is no active network, or when the lookup throws.
 */
package com.fennera.tsu.webservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheck {
	
	public static boolean checkOnline(Context context) {
		boolean value = false;
		if(context != null){
			// Any exception here, including one from a null ConnectivityManager, is swallowed and
			// the result stays false.
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				    value = true;
				}
			} catch (Exception e) {
			}
		}
		return value;
	}

}
