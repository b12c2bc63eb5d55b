/*
 * Builds the payload for sending a message typed to MessageItem. toJson nests recipient, sender
 * and body under a single message key, while getBinaryParams adds an optional picture as a
 * separate binary part. Setters chain by returning this.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.MessageItem;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendParam extends Param<MessageItem> {

    private File image;
    private String body;
    private String recipientId;
    private long senderId;

    public MessageSendParam() {
    }

    public MessageSendParam recipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public MessageSendParam senderId(long senderId) {
        this.senderId = senderId;
        return this;
    }

    public MessageSendParam body(String body) {
        this.body = body;
        return this;
    }

    public MessageSendParam image(File image) {
        this.image = image;
        return this;
    }

    @Override
    public List<BinaryParam> getBinaryParams() {
        // The base class returns a new ArrayList on each call, so the picture added here does not
        // pile up across repeated calls.
        List<BinaryParam> params = super.getBinaryParams();
        if (image != null) {
            params.add(new BinaryParam("message[picture]", image, ContentType.create("image/jpeg")));
        }
        return params;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject messageObject = new JSONObject();

        try {
            if (recipientId != null) {
                messageObject.put("recipient_id", recipientId);
            }
            // senderId is a primitive that defaults to 0, so only a positive id counts as set; 0
            // or a negative value leaves sender_id out.
            if (senderId > 0) {
                messageObject.put("sender_id", senderId);
            }

            // optional params
            if (body != null && !body.isEmpty()) {
                messageObject.put("body", body);
            }

            // The message object is attached even when nothing was set, giving {"message":{}} in
            // that case.
            jsonObject.put("message", messageObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
