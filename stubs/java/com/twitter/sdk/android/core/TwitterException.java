/*
 * Stand-in for Twitter Kit's TwitterException. The local sign-in never fails, so it is never thrown.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
