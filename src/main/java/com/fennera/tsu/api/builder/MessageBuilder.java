package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.MessageItem;

import org.json.JSONObject;

/**
 * Reads only the first message in "data", while the id comes from the top level object.
 */
public class MessageBuilder implements ModelBuilder<MessageItem> {
	@Override
	public MessageItem build(JSONObject jsonObject) {
		MessageItem m =  new MessageItem();
	     // A missing or empty "data" array leaves messageObj null, and the following reads would
	     // throw.
	     JSONObject messageObj = jsonObject.optJSONArray("data").optJSONObject(0);
	     m.setId(jsonObject.optLong("id"));
	     m.setmIsRead(messageObj.optBoolean("is_read"));
	     m.setmTimeStamp(messageObj.optLong("timestamp"));
	     m.setmText(messageObj.optString("text"));
	     m.setmPictureUrl(messageObj.optString("picture_url"));
	     m.setmSenderId(messageObj.optLong("sender_id"));
	     m.setmRecipiendId(messageObj.optLong("recipient_id"));
		return m;
	}
}
