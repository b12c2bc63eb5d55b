/*
 * Carries an until value for a request typed to a list of MessageItem and writes it as the only
 * key of a JSON object.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.MessageItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParam extends Param<List<MessageItem>> {

    private long until;

    public MessageListParam() {
    }

    public long getUntil() {
        return until;
    }

    public MessageListParam until(long until) {
        this.until = until;
        return this;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // until is a primitive long, so this key is always written; an unset value goes out as
            // 0.
            jsonObject.put("until", until);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
