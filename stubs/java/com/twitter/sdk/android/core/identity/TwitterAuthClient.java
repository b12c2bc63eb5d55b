/*
 * Stand-in for Twitter Kit's TwitterAuthClient, a sign-in service that no registry serves. It
 * signs in at once as a local account, with no network and no other screen, so the caller's code
 * after the sign-in runs.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /**
     * Calls back before returning, whereas Twitter Kit calls back later, after its sign-in screen.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.success(new Result<>(new TwitterSession(1L, "localuser",
                new TwitterSession.AuthToken("local-token", "local-secret"))));
    }

    /** No other screen is opened, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
