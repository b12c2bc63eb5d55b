/*
 * Builds a single MessageItem whose id comes from the outer object, while every other field is
 * read from the first element of its "data" array.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.MessageItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBuilder implements ModelBuilder<MessageItem> {
	@Override
	public MessageItem build(JSONObject jsonObject) {
		MessageItem m =  new MessageItem();
	     // A missing or empty "data" array leaves messageObj empty, and the following reads give
	     // default values.
	     JSONArray data = jsonObject.optJSONArray("data");
	     JSONObject messageObj = data != null ? data.optJSONObject(0) : null;
	     if (messageObj == null) messageObj = new JSONObject();
	     // The id is taken from jsonObject, not messageObj, so an id inside the data element is
	     // ignored.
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
