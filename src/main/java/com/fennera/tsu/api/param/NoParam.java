/*
 * Parameter for requests that take no input; toJson returns null.
 */
package com.fennera.tsu.api.param;

import org.json.JSONObject;

public class NoParam extends Param<JSONObject> {
    @Override
    public String toJson() {
        return null;
    }
}
