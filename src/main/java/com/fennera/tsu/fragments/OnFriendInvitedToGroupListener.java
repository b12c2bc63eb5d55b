/*
 * Two calls tie the invite pages to their host: one toggles a user by id and pseudo, the other
 * sends the selection to a group.
 */
package com.fennera.tsu.fragments;

/**
 * Implemented by the activity that hosts the group invite pages: the pages report each user
 * picked or unpicked, and ask the host to send the invitations for the whole selection.
 */
public interface OnFriendInvitedToGroupListener {
    void addOrRemoveId(long id, String pseudo);

    void inviteSelectedFriends(long groupId);
}
