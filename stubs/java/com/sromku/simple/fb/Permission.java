/*
 * Stand-in for simple-fb's Permission: the Facebook permissions the app asks for, by their names.
 */
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE("public_profile"),
    USER_ABOUT_ME("user_about_me"),
    PUBLISH_ACTION("publish_actions"),
    USER_FRIENDS("user_friends");

    /** Kind of a refused permission; the local sign-in refuses none. */
    public enum Type {
    }

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
