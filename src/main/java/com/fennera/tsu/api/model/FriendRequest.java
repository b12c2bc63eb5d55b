/*
 * This is a plain holder with no logic. Username and profileUrl have setters only, so they can be
 * stored here but not read back through this class.
 */
package com.fennera.tsu.api.model;

/**
 * A pending friend request: the asking user and when it was sent.
 */
public class FriendRequest {

    private long userId;
    private String username;
    private String fullName;
    private String profilePictureUrl;
    private String profileUrl;
    /**
     * This is a long, and it holds 0 until it is set.
     */
    private long createdAt;

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public void setUsername(String username) { this.username = username; }

    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }

    public String getProfilePictureUrl() { return profilePictureUrl; }
    public void setProfilePictureUrl(String profilePictureUrl) { this.profilePictureUrl = profilePictureUrl; }

    public void setProfileUrl(String profileUrl) { this.profileUrl = profileUrl; }

    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
}
