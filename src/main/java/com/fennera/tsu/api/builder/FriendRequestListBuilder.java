/*
 * Builds a FriendRequestAnswer from a paged friend-request response: the requests come from
 * data.friend_requests, while the paging flags sit on the outer object.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.FriendRequest;
import com.fennera.tsu.api.model.FriendRequestAnswer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestListBuilder implements
		ModelBuilder<FriendRequestAnswer> {

	@Override
	public FriendRequestAnswer build(JSONObject object) {
		FriendRequestAnswer friendRequestAnswer = new FriendRequestAnswer();
		ArrayList<FriendRequest> requestFriendList = new ArrayList<FriendRequest>();
		try {
			// Without a "data" object this throws, so has_more and cursor are skipped and the
			// answer carries an empty list.
			JSONObject dataObject = object.getJSONObject("data");
			JSONArray requestFriendsArray = dataObject
					.optJSONArray("friend_requests");
			// optJSONArray returns null when "friend_requests" is absent, so the loop is skipped
			// then.
			for (int i = 0; requestFriendsArray != null && i < requestFriendsArray.length(); i++) {
				FriendRequest request = new FriendRequest();
				JSONObject friendRequest = requestFriendsArray.getJSONObject(i);
				request.setCreatedAt(friendRequest.optLong("created_at"));
				request.setFullName(friendRequest.optString("full_name"));
				request.setProfilePictureUrl(friendRequest
						.optString("profile_picture_url"));
				request.setProfileUrl(friendRequest.optString("profile_url"));
				request.setUserId(friendRequest.optLong("user_id"));
				request.setUsername(friendRequest.optString("username"));
				requestFriendList.add(request);
			}

			// These are read from the outer object, not from "data"; when absent, the setters are
			// not called and the answer keeps its own defaults.
			if(object.has("has_more")){
				friendRequestAnswer.setHasMore(object.optBoolean("has_more"));
			}
			
			if(object.has("cursor")){
				friendRequestAnswer.setCursor(object.optLong("cursor"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set after the try so the list is attached even when parsing failed partway, holding
		// whatever requests were read.
		friendRequestAnswer.setFriendRequestList(requestFriendList);
		return friendRequestAnswer;
	}

}
