/*
 * Lets the user pick which server addresses the app talks to before onboarding. Each address set
 * has three entries: the main API base, notifications and ads. onCreate first writes the
 * production set into the private "custom_url" preferences. Each button then overwrites the set
 * with a fixed environment, or with whatever was typed into the three fields. Every handler then
 * asks the App to reconfigure its requests and opens the welcome screen.
 */
package com.fennera.tsu.activities.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.App;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;

public class SelectUrlActivity extends BaseActivity {

    /**
     * Created in onCreate and reused by every click handler, so the handlers depend on onCreate
     * having run first.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @InjectView(R.id.custom_url_base)
    EditText custom_url_base;
    @InjectView(R.id.custom_url_ads)
    EditText custom_url_ads;
    @InjectView(R.id.custom_url_notifs)
    EditText custom_url_notifs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_url);
        ButterKnife.inject(this);

        // Production values are written every time the screen is created, so leaving without
        // tapping a button keeps the production addresses.
        sharedPref = getSharedPreferences("custom_url", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("base_url", "https://mobile.appsite.example");
        editor.putString("base_url_notifs", "https://notifications.appsite.example");
        editor.putString("base_url_ads", "http://ads.appsite.example");
        editor.commit();
    }

    @OnClick(R.id.int0)
    void int0() {
        // Integration targets share one notifications and one ads address; int1 to int3 below
        // differ from each other only in base_url.
        editor.putString("base_url", "https://integration.appsite.example");
        editor.putString("base_url_notifs", "https://integration.appsite.example/notif");
        editor.putString("base_url_ads", "http://ads-integration.appsite.example");
        // commit writes synchronously, so the new values are already stored when
        // configureTsuRequest runs on the next line.
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }

    @OnClick(R.id.int1)
    void int1() {
        editor.putString("base_url", "https://app-integration-1.hosting.example");
        editor.putString("base_url_notifs", "https://integration.appsite.example/notif");
        editor.putString("base_url_ads", "http://ads-integration.appsite.example");
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }

    @OnClick(R.id.int2)
    void int2() {
        editor.putString("base_url", "https://app-integration-2.hosting.example");
        editor.putString("base_url_notifs", "https://integration.appsite.example/notif");
        editor.putString("base_url_ads", "http://ads-integration.appsite.example");
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }

    @OnClick(R.id.int3)
    void int3() {
        editor.putString("base_url", "https://app-integration-3.hosting.example");
        editor.putString("base_url_notifs", "https://integration.appsite.example/notif");
        editor.putString("base_url_ads", "http://ads-integration.appsite.example");
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }

    @OnClick(R.id.staging)
    void staging() {
        editor.putString("base_url", "https://staging.appsite.example");
        editor.putString("base_url_notifs", "https://staging.appsite.example/notif");
        editor.putString("base_url_ads", "http://ads-staging.appsite.example");
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }

    @OnClick(R.id.prod)
    void prod() {
        // Same three values that onCreate writes as the default.
        editor.putString("base_url", "https://mobile.appsite.example");
        editor.putString("base_url_notifs", "https://notifications.appsite.example");
        editor.putString("base_url_ads", "http://ads.appsite.example");
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }

    @OnClick(R.id.custom)
    void custom() {
        // Text is stored exactly as typed, with no format check. An untouched field stores an
        // empty string for that key.
        editor.putString("base_url", custom_url_base.getText().toString());
        editor.putString("base_url_notifs", custom_url_notifs.getText().toString());
        editor.putString("base_url_ads", custom_url_ads.getText().toString());
        editor.commit();
        ((App) getApplication()).configureTsuRequest();
        startActivityFading(new Intent(SelectUrlActivity.this, WelcomeActivity.class));
    }
}
