/*
 * Holds a recipient id and a before marker for a request typed to a list of MessageItem, and
 * writes both into one flat JSON object in toJson.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.MessageItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListConversationParam extends Param<List<MessageItem>> {

    private String before;
    private String recipientId;

    public MessageListConversationParam() {
    }

    public String getBefore() {
        return before;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public MessageListConversationParam before(String before) {
        this.before = before;
        return this;
    }

    public MessageListConversationParam recipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }


    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key when put is given a null value, so an unset recipientId or
            // before is left out of the output rather than written as null.
            jsonObject.put("recipient_id", recipientId);
            jsonObject.put("before", before);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
