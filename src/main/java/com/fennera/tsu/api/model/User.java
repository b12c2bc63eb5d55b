/*
 * Each field is bound to its snake_case key through @SerializedName, so renaming a Java field does
 * not change the key it reads. There are no setters, so values arrive only through Gson.
 */
package com.fennera.tsu.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's about/profile data (not the feed author, see dao.User). Read with Gson from the
 * answer's "data" object (UserBuilder); a key that is absent stays null and its row is not shown.
 */
public class User {

    @SerializedName("bio") private String bio;
    @SerializedName("profile_picture_url") private String profilePicture;
    @SerializedName("current_location") private String currentLocation;
    @SerializedName("hometown") private String hometown;
    @SerializedName("relationship_status") private String relationshipStatus;
    /** yyyy-MM-dd */
    @SerializedName("birthday") private String birthday;
    /**
     * This is a primitive, so a missing key reads as false and the birthday is treated as public.
     */
    @SerializedName("is_birthday_private") private boolean birthdayPrivate;
    @SerializedName("phone") private String phone;
    @SerializedName("website") private String website;
    @SerializedName("youtube") private String youtube;
    @SerializedName("pinterest") private String pinterest;
    @SerializedName("tumblr") private String tumblr;
    /**
     * The initial empty list stays in place when the key is absent, so callers can loop over it
     * without a null check.
     */
    @SerializedName("life_events") private List<LifeEvent> lifeEvents = new ArrayList<>();

    public String getBio() { return bio; }

    public String getProfilePicture() { return profilePicture; }

    public String getCurrentLocation() { return currentLocation; }

    public String getHometown() { return hometown; }

    public String getRelationshipStatus() { return relationshipStatus; }

    public String getBirthday() { return birthday; }

    public boolean isBirthdayPrivate() { return birthdayPrivate; }

    public String getPhone() { return phone; }

    public String getWebsite() { return website; }

    public String getYoutube() { return youtube; }

    public String getPinterest() { return pinterest; }

    public String getTumblr() { return tumblr; }

    public List<LifeEvent> getLifeEvents() { return lifeEvents; }
}
