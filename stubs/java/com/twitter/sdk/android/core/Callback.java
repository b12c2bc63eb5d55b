/*
 * Stand-in for Twitter Kit's Callback: the result of a sign-in.
 */
package com.twitter.sdk.android.core;

/**
 * An interface here; Twitter Kit's Callback is an abstract class.
 */
public interface Callback<T> {

    void success(Result<T> result);

    void failure(TwitterException exception);
}
