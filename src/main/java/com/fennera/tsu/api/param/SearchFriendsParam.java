/*
 * Holds a search term, a count and a group id for a request typed to a list of Friend; setters
 * chain by returning this, getters read the values back, and toJson returns null.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Friend;

import java.util.List;

public class SearchFriendsParam extends Param<List<Friend>> {

    private String term;
    private int count;
    private long idGroup;


    public SearchFriendsParam idGroup(long idGroup) {
        this.idGroup = idGroup;
        return this;
    }

    public SearchFriendsParam term(String term) {
        this.term = term;
        return this;
    }

    public SearchFriendsParam count(int count) {
        this.count = count;
        return this;
    }

    public long getIdGroup() {
        return idGroup;
    }

    public String getTerm() {return term;}

    public int getCount() {
        return count;
    }

    @Override
    public String toJson() {
        return null;
    }
}
