/*
 * Holds a single id for a request typed to JSONObject; the setter chains and toJson returns null.
 */
package com.fennera.tsu.api.param;

import org.json.JSONObject;

public class MemberShipParam extends Param<JSONObject> {

    private long id;

    public MemberShipParam id(long id) {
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
