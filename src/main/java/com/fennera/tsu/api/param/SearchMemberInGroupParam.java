/*
 * Gathers a search term, a result count and a group id for a request typed to a list of GroupUser;
 * each setter returns this for chaining, the getters expose the values, and toJson returns null.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.GroupUser;

import java.util.List;

public class SearchMemberInGroupParam extends Param<List<GroupUser>> {

    private String term;
    private int count;
    private long idGroup;


    public SearchMemberInGroupParam idGroup(long idGroup) {
        this.idGroup = idGroup;
        return this;
    }

    public SearchMemberInGroupParam term(String term) {
        this.term = term;
        return this;
    }

    public SearchMemberInGroupParam count(int count) {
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
