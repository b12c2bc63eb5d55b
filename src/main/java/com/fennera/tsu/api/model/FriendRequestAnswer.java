/*
 * The request list starts empty rather than null, so a page without requests can be looped over
 * directly, unless null is later passed to the setter.
 */
package com.fennera.tsu.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of pending friend requests, with the cursor of the next page and whether there is one.
 */
public class FriendRequestAnswer {

    private List<FriendRequest> friendRequestList = new ArrayList<>();
    private boolean hasMore;
    private long cursor;

    public List<FriendRequest> getFriendRequestList() { return friendRequestList; }
    /**
     * The list passed in is stored as it is, so later changes to it show up here.
     */
    public void setFriendRequestList(List<FriendRequest> friendRequestList) { this.friendRequestList = friendRequestList; }

    public boolean isHasMore() { return hasMore; }
    public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }

    public long getCursor() { return cursor; }
    public void setCursor(long cursor) { this.cursor = cursor; }
}
