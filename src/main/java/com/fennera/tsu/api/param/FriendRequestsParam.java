/*
 * Holds a paging cursor and a count for a request typed to FriendRequestAnswer. toJson returns
 * null, and both values are read through getCursor and getCount.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.FriendRequestAnswer;

public class FriendRequestsParam extends Param<FriendRequestAnswer> {

    private long mCursor;
    private int mCount;

    public FriendRequestsParam cursor(long cursor) {
        mCursor = cursor;
        return this;
    }

    public FriendRequestsParam count(int count) {
        mCount = count;
        return this;
    }

    @Override
    public String toJson() {
        return null;
    }

    public long getCursor() {
        return mCursor;
    }

    public int getCount() {
        return mCount;
    }

}
