/*
 * Application subclass that, on process start, registers Crashlytics and Twitter sign-in with
 * Fabric, starts the Aviary content service, builds the CookieFactory and then hands the single
 * request queue held by QueueSingleton to both Jaqen and RequestFactory. Activities reach the
 * cookie store through getCookieFactory.
 */
package com.fennera.tsu;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.aviary.android.feather.common.AviaryIntent;
import com.crashlytics.android.Crashlytics;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.UrlFactory;
import com.fennera.tsu.cookie.CookieFactory;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.parser.GsonParser;
import com.fennera.tsu.webservice.QueueSingleton;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class App extends MultiDexApplication {

	private CookieFactory cookieFactory;

	@Override
	public void onCreate() {
		super.onCreate();

		TwitterAuthConfig authConfig = new TwitterAuthConfig(this.getString(R.string.twitter_key),
				this.getString(R.string.twitter_secret));

		Crashlytics crashlyticsKit = new Crashlytics();

		// Crashlytics is registered here, so the Crashlytics.logException call in configureJaqen
		// has a kit to report to.
		Fabric.with(this, crashlyticsKit, new Twitter(authConfig));

		Intent cdsIntent = AviaryIntent.createCdsInitIntent(this.getBaseContext(), this.getString(R.string.aviary_secret), "");
		this.startService(cdsIntent);

		this.cookieFactory = new CookieFactory(this, new GsonParser());
		// getCookieFactory returns this instance, so it is null if read before onCreate has run.
		this.cookieFactory.clean();

		this.configureJaqen();
		this.configureTsuRequest();
	}

	private void configureJaqen() {
		try {
			// Jaqen and RequestFactory share the one queue QueueSingleton returns for the
			// application context.
			Jaqen.configure(QueueSingleton.getInstance(this.getApplicationContext()).getRequestQueue());
		} catch (Exception e) {
			// Add to crash report but make sure it dont crashes for real
			Crashlytics.logException(e);
		}
	}

	public void configureTsuRequest() {
		// Impl new Request Config, where we pass the UrlFactory
		RequestFactory.configure(new UrlFactory(this.getApplicationContext()),
				QueueSingleton.getInstance(this.getApplicationContext()).getRequestQueue(),
				this.getString(R.string.no_internet), "");
	}

	public CookieFactory getCookieFactory() {
		return cookieFactory;
	}
}
