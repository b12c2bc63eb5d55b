/*
 * Builder for a group lookup: id and name are set by chained calls that each return this same
 * instance, and the getters return them unchanged.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Membership;

/**
 * Names the group to fetch, by name when one is given, else by id; toJson returns null.
 */
public class GetGroupParam extends Param<Membership> {

    /**
     * A primitive long, so it reads 0 until id(long) is called.
     */
    private long id;
    private String name;

    public GetGroupParam id(long id) {
        this.id = id;
        return this;
    }

    public GetGroupParam name(String name) {
        this.name = name;
        return this;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toJson() {
        return null;
    }
}
