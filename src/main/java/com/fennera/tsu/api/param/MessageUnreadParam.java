/*
 * Carries a since value and writes it as the only key of a JSON object; the class extends the raw
 * Param type, so no result type is fixed.
 */
package com.fennera.tsu.api.param;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUnreadParam extends Param {

    private long since;

    public MessageUnreadParam() {
    }

    public long getSince() {
        return since;
    }

    public MessageUnreadParam since(long since) {
        this.since = since;
        return this;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The primitive long is always written, as 0 when since was never set.
            jsonObject.put("since", since);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
