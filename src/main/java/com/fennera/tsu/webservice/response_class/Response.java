/*
 * Read-only holder: fields are private, with no setters and no constructor that fills them, so
 * only reflection-based mapping sets them, and unmapped keys leave them null.
 */
package com.fennera.tsu.webservice.response_class;

/**
 * The user of a suggestion; field names match the snake_case JSON keys.
 */
public class Response {

    private String full_name;
    private String username;
    private String profile_picture_url;

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_picture_url() {
        return profile_picture_url;
    }
}
