/*
 * Stand-in for Twitter Kit's TwitterAuthConfig (consumer key and secret). The local sign-in
 * stand-in needs neither, so they are not kept.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
