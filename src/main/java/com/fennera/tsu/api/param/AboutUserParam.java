/*
 * Holds one user id, read back through getId, for a request typed to return a User. toJson returns
 * null, so no JSON body is built.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.User;

public class AboutUserParam extends Param<User> {

    private long id;

    public AboutUserParam id(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toJson() {
        return null;
    }

}
