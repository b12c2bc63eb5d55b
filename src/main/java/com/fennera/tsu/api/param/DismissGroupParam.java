/*
 * Carries a group id, read through getId, and an optional last suggested group id. Only the last
 * suggested group id reaches the JSON body.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class DismissGroupParam extends Param<Group> {

    private long id;
    private long lastSuggestedGroupId;

    public DismissGroupParam() {
        super();
    }

    public DismissGroupParam id(long id) {
        this.id = id;
        return this;
    }

    public DismissGroupParam lastSuggestedGroupId(long lastSuggestedGroupId) {
        this.lastSuggestedGroupId = lastSuggestedGroupId;
        return this;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toJson() {
        JSONObject root = new JSONObject();
        // last_id is written only for positive values. With the default 0, toJson returns an empty
        // object "{}", not null.
        if (lastSuggestedGroupId > 0) {
            try {
                root.put("last_id", lastSuggestedGroupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return root.toString();
    }

}
