/*
 * Each status check is written as a constant's equals call on status, so a null status makes every
 * check false instead of throwing.
 */
package com.fennera.tsu.api.model;

/**
 * The signed-in user's relation to one group. Status is "accepted" (member), "pending" (own join
 * request waiting for an admin), "invited" (invited by someone, not answered yet), "promoted"
 * (member offered the admin role) or "refused". Kept in the local cache with Gson.
 */
public class Membership {

    private long id;
    private String status;
    private String role;
    private long invitedById;
    /**
     * Gson uses this field name as its key in the cached form, and the accessor names copy it,
     * underscore included.
     */
    private boolean add_content;
    private Group group;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }

    public void setInvitedById(long invitedById) { this.invitedById = invitedById; }

    public boolean isAdd_content() { return add_content; }
    public void setAdd_content(boolean add_content) { this.add_content = add_content; }

    public Group getGroup() { return group; }
    public void setGroup(Group group) { this.group = group; }

    public boolean isUserMemberOfTheGroup() {
        // A "promoted" status still counts as a member, because the admin offer goes to someone
        // already in the group.
        return "accepted".equals(status) || "promoted".equals(status);
    }

    public boolean isUserWaitToBeAcccepted() {
        return "pending".equals(status);
    }

    /** True while an invitation to join waits for the user's answer. */
    public boolean isUserHasPendingRequest() {
        return "invited".equals(status);
    }

    /** An offer of the admin role: a promotion of a member, or an invitation to join as admin. */
    public boolean hasAnAdminInvitation() {
        // "promoted" gives true whatever the role is. "invited" with role "admin" gives true, and
        // "invited" with any other role, or a null role, gives false.
        return "promoted".equals(status) || ("invited".equals(status) && "admin".equals(role));
    }
}
