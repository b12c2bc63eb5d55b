/*
 * Shows the settings menu. onCreate loads a banner ad, titles the toolbar, lets ButterKnife bind
 * the version label and HQ checkbox, writes the app version and syncs the checkbox with the stored
 * "settings_hq" preference. Each row's click handler opens a settings screen, a web page or the
 * support dialog, starts the share flow or logs out, while setHq toggles the preference. Every
 * start tracks a "settings" screen view.
 */
package com.fennera.tsu.activities.settings;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.activities.feed.TreeActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.fragments.SupportFragment;
import com.fennera.tsu.shared.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SettingsActivity extends TopToolBarBaseActivity {

	private ArrayList<String>							notif_menu;
	private ListView									settings_listView;

	/**
	 * Package-visible rather than private so the view injector can assign it; it stays null until
	 * ButterKnife.inject runs.
	 */
	@InjectView(R.id.settings_hq) CheckBox settings_hq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		setToolBarTitle(getString(R.string.settings));

		// Must follow setContentView, because the views are found in the inflated layout, and must
		// precede the uses of versionApp and settings_hq below.
		ButterKnife.inject(this);

		try {
			// Flag 0 requests no extra package details; only versionName is read and shown with a
			// leading "v".
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionApp.setText("v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only the exact string "false" unchecks the box; a missing or any other value counts as
		// on and is stored as "true".
		if ("false".equals(data().getPreference("settings_hq"))) {
			settings_hq.setChecked(false);

		} else {
			data().setPreference("settings_hq", "true");
			settings_hq.setChecked(true);
		}
	}

	@OnClick(R.id.settings_bank) void goBank(){
		startActivitySliding(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.SETTINGS_BANK));
	}

	@OnClick(R.id.settings_analytics) void goAnalytics(){
		startActivitySliding(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.SETTINGS_ANALYTICS));
	}

	@OnClick(R.id.settings_find_friends) void goFindFriend(){
		startActivitySliding(new Intent(this, ContactListActivity.class).putExtra("settings", true));
	}

	@OnClick(R.id.settings_family_tree) void goTree(){
		startActivitySliding(new Intent(this, TreeActivity.class));
	}

	@OnClick(R.id.settings_send_shortcode) void goShortCode(){
		Utils.growNetwork(this);
	}

	@OnClick(R.id.settings_faq) void goFaq(){
		// The FAQ address goes on the shared data object before the web view screen starts; no URL
		// is put in the intent.
		data().setCurrentUrl(getString(R.string.faq_url));
		startActivitySliding(new Intent(this, WebViewActivity.class));
	}

	@OnClick(R.id.settings_general) void goGeneral(){
		startActivitySliding(new Intent(this, SettingsGeneralActivity.class));
	}

	@OnClick(R.id.settings_profile) void goProfile(){
		startActivitySliding(new Intent(this, SettingsProfileActivity.class));
	}

	@OnClick(R.id.settings_social) void goSocial(){
		startActivitySliding(new Intent(this, SettingsSocialNetworksActivity.class));
	}

	@OnClick(R.id.settings_notifications) void goNotifs(){
		startActivitySliding(new Intent(this, SettingsNotificationActivity.class));
	}

	@OnClick(R.id.settings_privacy) void goPrivacy(){
		startActivitySliding(new Intent(this, SettingsPrivacyActivity.class));
	}

	@OnClick(R.id.settings_support) void goSupport(){
		// The beta flag comes from a string resource and is true only when that resource reads
		// exactly "true".
		DialogFragment supportFragment = SupportFragment.newInstance("true".equals(getString(R.string.environnement_beta)));
		supportFragment.show(getFragmentManager(), "support");
	}

	private void OpenSupport(boolean beta) {
	}

	@OnClick(R.id.settings_hq) void setHq(){
		// Toggles on the stored value rather than the checkbox state: "true" becomes "false",
		// anything else becomes "true", and the checkbox is then set to match.
		if ("true".equals(data().getPreference("settings_hq"))) {
			data().setPreference("settings_hq", "false");
			settings_hq.setChecked(false);
		} else {
			data().setPreference("settings_hq", "true");
			settings_hq.setChecked(true);
		}
	}

	@OnClick(R.id.settings_logout) void goLogout(){
		// The progress indicator is shown first and stays up while the shared data object logs out
		// from this activity.
		showProgress();
		data().logout(this);
	}


	@Override
	public void onStart() {
		super.onStart();
		trackScreen("settings");
	}

	/**
	 * Assigned by the injector during ButterKnife.inject, which is why onCreate can read it right
	 * after that call.
	 */
	@InjectView(R.id.app_version) TextView versionApp;
}
