/*
 * Gates group creation behind a terms page that the user only has to accept once. Acceptance is
 * stored as a flag in a private preferences file. Once the flag is set, creating the view skips
 * the terms and goes straight to the group-creation screen. Otherwise the terms page loads in a
 * web view, and the accept and decline buttons finish this screen. Accept also records the flag
 * first.
 */
package com.fennera.tsu.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.RightPanelActivity;

public class CreateGroupTermsFragment extends BaseFragment {

    @InjectView(R.id.webview)
    WebView webview;

    /**
     * This flag lives in the "group_terms" preferences and defaults to false, so the terms are
     * shown until accept has been pressed once.
     */
    private static final String KEY_HAS_ACCEPTED = "key_has_accepted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_group_term_and_use, container, false);
        ButterKnife.inject(this, view);
        // When the terms were already accepted, the web view is never set up or loaded, and the
        // hosting activity is finished at once.
        if (getSharedPreferences().getBoolean(KEY_HAS_ACCEPTED, false)) {
            displayGroupCreationScreen();
        } else {
            showProgress();
            // The progress indicator shown just above stays up until onPageFinished hides it.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links mentioning either support address open an email chooser with a fixed
                    // subject. All other links load inside the same web view. Returning true in
                    // every case stops the WebView from handling the URL itself.
                    if (url.contains("groups@company.example")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "groups@company.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Groups support via Groups Terms");
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    } else if (url.contains("support@company.example")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@company.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Support via Groups Terms");
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                }
            });
            webview.loadUrl("https://assets.example/static/group_tos.html");
        }

        return view;
    }

    @OnClick(R.id.btn_accept)
    public void acceptPromotion() {
        // The flag is stored before leaving, so the next visit skips the terms; apply writes it to
        // disk in the background.
        getSharedPreferences().edit().putBoolean(KEY_HAS_ACCEPTED, true).apply();
        displayGroupCreationScreen();
    }

    @OnClick(R.id.btn_decline)
    public void declinePromotion() {
        getActivity().finish();
    }

    /**
     * Finishes the hosting activity and then opens RightPanelActivity in create-group mode, so the
     * terms screen is not left behind it.
     */
    private void displayGroupCreationScreen() {
        getActivity().finish();
        startActivity(new Intent(getActivity(), RightPanelActivity.class)
                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_GROUP));
    }

    /**
     * getActivity must be non-null, so this only works while the fragment is attached.
     */
    private SharedPreferences getSharedPreferences() {
        return getActivity().getSharedPreferences("group_terms", Context.MODE_PRIVATE);
    }

    /**
     * Create and return instance
     *
     * @return a new instance
     */
    public static CreateGroupTermsFragment build() {
        return new CreateGroupTermsFragment();
    }
}
