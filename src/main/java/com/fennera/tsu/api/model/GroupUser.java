/*
 * This is a plain holder for one member row. id and membershipId are two separate values side by
 * side, and role is free text with no check.
 */
package com.fennera.tsu.api.model;

/**
 * A member of a group (or a user asking to join it), with the id of the membership that links
 * them.
 */
public class GroupUser {

    private long id;
    private long membershipId;
    private String username;
    private String fullname;
    private String picture;
    private String role;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getMembershipId() { return membershipId; }
    public void setMembershipId(long membershipId) { this.membershipId = membershipId; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }

    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
}
