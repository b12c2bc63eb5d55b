/*
 * Collects a group id, a page and a count for a request typed to a list of GroupUser, using
 * setters that return this for chaining and plain getters to read the values back.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.GroupUser;

import java.util.List;

public class ListRequestToJoinGroupParam extends Param<List<GroupUser>> {

    private int count;
    private long idGroup;
    private int page;

    public ListRequestToJoinGroupParam idGroup(long idGroup) {
        this.idGroup = idGroup;
        return this;
    }

    public ListRequestToJoinGroupParam page(int page) {
        this.page= page;
        return this;
    }

    public ListRequestToJoinGroupParam count(int count) {
        this.count = count;
        return this;
    }

    public long getIdGroup() {
        return idGroup;
    }

    public int getCount() {
        return count;
    }

    /**
     * Widens the int page field to long on return.
     */
    public long getpage() {
        return page;
    }

    @Override
    public String toJson() {
        return null;
    }
}
