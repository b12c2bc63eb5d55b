/*
 * Holds a page number and a user id for a request that returns a list of Friend. toJson returns
 * null, so both values are read only through the getters.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Friend;

import java.util.List;

public class FriendListParam extends Param<List<Friend>> {

    private int mPage;
    private long mUserId;

    public FriendListParam page(int page) {
        mPage = page;
        return this;
    }

    public FriendListParam userId(long userId) {
        mUserId = userId;
        return this;
    }

    public int getPage() {
        return mPage;
    }

    public long getUserId() {
        return mUserId;
    }

    @Override
    public String toJson() {
        return null;
    }

}
