/*
 * Holds a single post id, read through getId, for a request with a JSONObject result. toJson
 * returns null, so no body is built.
 */
package com.fennera.tsu.api.param;

import org.json.JSONObject;

public class DeleteUnsharePostParam extends Param<JSONObject> {

    private long id;

    public DeleteUnsharePostParam id(long id) {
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
