/*
 * Converts the "data" array into MessageItems, one per element, and attaches a sender and
 * recipient User when those nested objects are present.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.dao.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListBuilder implements ModelBuilder<List<MessageItem>> {
	@Override
	public List<MessageItem> build(JSONObject jsonObject) {
		ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
		try {
			
			// A missing "data" array throws here and an empty list is returned.
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				
				MessageItem m =  new MessageItem();
			     JSONObject messageObj = jsonArray.optJSONObject(i);
			     
			     // Unlike MessageBuilder, the id is read from each element itself.
			     m.setId(messageObj.optLong("id"));
			     m.setmIsRead(messageObj.optBoolean("is_read"));
			     m.setmTimeStamp(messageObj.optLong("timestamp"));
			     m.setmText(messageObj.optString("text"));
			     m.setmPictureUrl(messageObj.optString("picture_url"));
			     m.setmSenderId(messageObj.optLong("sender_id"));
			     m.setmRecipiendId(messageObj.optLong("recipient_id"));
			     // has() alone is not enough: a "sender" that is JSON null or not an object makes
			     // optJSONObject return null, so the User is only built from a real object.
			     if(messageObj.has("sender") && messageObj.optJSONObject("sender") != null){
			    	 User sender = new User();
			    	 sender.setProfile_picture_url(messageObj.optJSONObject("sender").optString("profile_picture_url"));
			    	 sender.setId(messageObj.optJSONObject("sender").optLong("id"));
			    	 sender.setFull_name(messageObj.optJSONObject("sender").optString("full_name"));
			    	 sender.setUsername(messageObj.optJSONObject("sender").optString("username"));
			    	 // Missing verified_status becomes 0 and missing strings become empty, so a
			    	 // sender with partial data still yields a User.
			    	 sender.setVerified_status(messageObj.optJSONObject("sender").optInt("verified_status"));
			    	 m.setSender(sender);
			     }
			     // Same rules as the sender block, applied to the "recipient" object.
			     if(messageObj.has("recipient") && messageObj.optJSONObject("recipient") != null){
			    	 User recipient = new User();
			    	 recipient.setProfile_picture_url(messageObj.optJSONObject("recipient").optString("profile_picture_url"));
			    	 recipient.setId(messageObj.optJSONObject("recipient").optLong("id"));
			    	 recipient.setFull_name(messageObj.optJSONObject("recipient").optString("full_name"));
			    	 recipient.setUsername(messageObj.optJSONObject("recipient").optString("username"));
			    	 recipient.setVerified_status(messageObj.optJSONObject("recipient").optInt("verified_status"));
			    	 m.setRecipient(recipient);
			     }
			     messageItems.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageItems;
	}
}
