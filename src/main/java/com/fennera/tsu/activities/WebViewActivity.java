/*
 * Loads the address kept in session data into a WebView with JavaScript on. A spinner is hidden
 * once a page has finished loading, and back steps through the page history before it leaves the
 * screen.
 */
package com.fennera.tsu.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.tsu.R;

/**
 * Shows one web page inside the app. Callers store the address with SessionData.setCurrentUrl
 * before starting this screen; an address without a scheme (www...) is opened as http.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webview = (WebView) findViewById(R.id.webview);
        final View progress = findViewById(R.id.web_progress);
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in an outside browser.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing here makes the spinner visible again, so it covers only the first load;
                // later navigations run without it.
                progress.setVisibility(View.GONE);
            }
        });
        String url = data().getCurrentUrl();
        if (url != null && !url.contains("://")) {
            url = "http://" + url;
        }
        webview.loadUrl(url);
    }

    /**
     * Back walks the page history first, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
