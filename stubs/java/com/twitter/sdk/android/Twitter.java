/*
 * Stand-in for Twitter Kit's kit class (com.twitter.sdk.android), handed to Fabric at start.
 * Holds nothing: sign-in is done by the local TwitterAuthClient stand-in.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
