/*
 * Stand-in for Twitter Kit's TwitterSession: the signed-in account (id, name and its token).
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    /** The account's token and token secret. */
    public static class AuthToken {
        public final String token;
        public final String secret;

        public AuthToken(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    private final long userId;
    private final String userName;
    private final AuthToken authToken;

    public TwitterSession(long userId, String userName, AuthToken authToken) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }
}
