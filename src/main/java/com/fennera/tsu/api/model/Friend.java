/*
 * This is a plain holder, and its three flags decide what kind of row it is. The flag setters
 * break the usual pattern: setIsLocation, setHasHash, and hasNoItem(boolean), which shares its
 * name with the reader.
 */
package com.fennera.tsu.api.model;

/**
 * One row of a friends or search answer: a user, a location or a hashtag, or the "no item" row.
 */
public class Friend {

    private long id;
    private String name;
    private String fullName;
    private String username;
    private String profilePictureUrl;
    private String text;
    private String formattedAddress;
    private boolean location;
    private boolean hash;
    private boolean noItem;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getProfilePictureUrl() { return profilePictureUrl; }
    public void setProfilePictureUrl(String profilePictureUrl) { this.profilePictureUrl = profilePictureUrl; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public String getFormattedAddress() { return formattedAddress; }
    public void setFormattedAddress(String formattedAddress) { this.formattedAddress = formattedAddress; }

    public boolean isLocation() { return location; }
    public void setIsLocation(boolean location) { this.location = location; }

    public boolean hasHash() { return hash; }
    public void setHasHash(boolean hash) { this.hash = hash; }

    public boolean hasNoItem() { return noItem; }
    /**
     * This one-argument overload is the setter; the no-argument hasNoItem() reads the same flag.
     */
    public void hasNoItem(boolean noItem) { this.noItem = noItem; }
}
