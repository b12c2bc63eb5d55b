/*
 * Holds a user's display fields and three local flags, with no logic: getters return exactly what
 * the setters stored.
 */
package com.fennera.tsu.dao;

import java.io.Serializable;

/**
 * A user as a post, comment, message or contact shows it. The id is boxed and stays null until
 * set; the follow, friend and invite flags are local state of the contact screens.
 */
public class User implements Serializable {

    /**
     * Boxed, but setId takes a primitive and boxes it, so getId is null only before the first
     * setId. Compare two ids with equals, because == on two Long objects compares references.
     */
    private Long id;
    private String full_name;
    private String username;
    private String profile_picture_url;
    /**
     * The profile screen copies the server's verified_status in here when it opens a conversation,
     * so the conversation gets the same badge code the header showed.
     */
    private int verified_status;
    /**
     * These three flags start false and change only through their setters; nothing here syncs them
     * with the server.
     */
    private boolean is_followed;
    private boolean is_friend;
    private boolean is_invited;

    public Long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getFull_name() { return full_name; }
    public void setFull_name(String full_name) { this.full_name = full_name; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getProfile_picture_url() { return profile_picture_url; }
    public void setProfile_picture_url(String profile_picture_url) { this.profile_picture_url = profile_picture_url; }

    /** 0 when not verified. */
    public int getVerified_status() { return verified_status; }
    public void setVerified_status(int verified_status) { this.verified_status = verified_status; }

    public boolean is_followed() { return is_followed; }
    public void setIs_followed(boolean is_followed) { this.is_followed = is_followed; }

    public boolean is_friend() { return is_friend; }
    public void setIs_friend(boolean is_friend) { this.is_friend = is_friend; }

    public boolean is_invited() { return is_invited; }
    public void setIs_invited(boolean is_invited) { this.is_invited = is_invited; }
}
