/*
 * Holds an array of message ids for a request typed to a list of MessageItem; the setter stores
 * the array reference as given and chains, and toJson returns an empty JSON object.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.MessageItem;

import java.util.List;

import org.json.JSONObject;

public class MessageSetReadParam extends Param<List<MessageItem>> {

    String[] messageIds;

    public MessageSetReadParam() {
    }

    public String[] getMessageIds() {
        return messageIds;
    }

    public MessageSetReadParam messageIds(String[] messageIds) {
        this.messageIds = messageIds;
        return this;
    }


    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }
}
