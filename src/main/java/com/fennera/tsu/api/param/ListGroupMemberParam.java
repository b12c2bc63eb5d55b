/*
 * Holds a group id and a page number for a request typed to a list of GroupUser; the chainable
 * setters fill them and the getters read them back.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.GroupUser;

import java.util.List;

public class ListGroupMemberParam extends Param<List<GroupUser>> {

    private long id;
    private int page;

    public long getId() {return id;}
    public long getPage() {return page;}

    public ListGroupMemberParam id(long id) {
        this.id = id;
        return this;
    }

    public ListGroupMemberParam page(int page) {
        this.page = page;
        return this;
    }

    @Override
    public String toJson() {
        return null;
    }
}
