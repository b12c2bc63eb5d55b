/*
 * Carries a group id, an until value and a count for a request typed to return PostAnswer; each
 * setter returns this so calls can chain, and the getters expose the stored values.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.PostAnswer;

public class ListGroupPostParam extends Param<PostAnswer> {
    private long id;
    private long until;
    private int count;

    public ListGroupPostParam id(long id) {
        this.id = id;
        return this;
    }

    public ListGroupPostParam until(long until) {
        this.until = until;
        return this;
    }

    public ListGroupPostParam count(int count) {
        this.count = count;
        return this;
    }

    public long getId() {
        return id;
    }

    public long getUntil() {
        return until;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns null; no JSON body is built from these fields.
     */
    @Override
    public String toJson() {
        return null;
    }
}
