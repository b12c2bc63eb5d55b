/*
 * The authorization page is hosted in a WebView, and every navigation is checked against the
 * callback prefix. Only a matching address is intercepted; any other address loads as usual.
 */
package com.fennera.tsu.activities.settings;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.shared.social.instagram.SimpleInstagram;

/**
 * Opens the Instagram authorization page from the "extra_key_authurl" extra. When the page
 * redirects to the configured callback, the "code" it carries is handed to
 * SimpleInstagram.parseUri, which exchanges it and tells the login listener; the screen closes.
 * A redirect without a code (the user refused) just closes it.
 */
public class SimpleInstagramOAuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_instagram_oauth);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the callback address still matches when a query
                // string follows it. Returning true keeps the WebView from loading the callback
                // address itself.
                if (url.startsWith(SimpleInstagram.callback)) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    // getQueryParameter returns null when the key is absent, so parseUri is called
                    // only when a code is present.
                    if (code != null) {
                        SimpleInstagram.getInstance().parseUri(code);
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
        // The caller must put the page address in this extra before starting the screen.
        webview.loadUrl(getIntent().getStringExtra("extra_key_authurl"));
    }
}
