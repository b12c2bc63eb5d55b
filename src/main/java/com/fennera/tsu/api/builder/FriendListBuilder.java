/*
 * Converts the "data" array of a response into Friend objects, one per element, reading every
 * field leniently with defaults.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListBuilder implements ModelBuilder<List<Friend>> {


	@Override
	public List<Friend> build(JSONObject object) {
		ArrayList<Friend> friendList = new ArrayList<Friend>();
		try {
			// A missing "data" array throws here and an empty list is returned; a non-object
			// element later stops the loop, keeping the friends already added.
			JSONArray jsonArray = object.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				Friend friend = new Friend();
				JSONObject friendObject = jsonArray.getJSONObject(i);

				friend.setId(friendObject.optLong("id"));
				friend.setName(friendObject.optString("name"));
				friend.setIsLocation(friendObject.optBoolean("islocation"));
				friend.setHasHash(friendObject.optBoolean("hash"));
				friend.setText(friendObject.optString("text"));
				// The full name may arrive under "full_name" or "fullname"; the key that is
				// present is chosen, and with neither, optString on "fullname" gives an empty
				// string.
				String fullName = "";
				if (friendObject.has("full_name")) {
					fullName = "full_name";
				} else {
					fullName = "fullname";
				}
				friend.setFullName(friendObject.optString(fullName));
				friend.setUsername(friendObject.optString("username"));
				friend.setProfilePictureUrl(friendObject
						.optString("profile_picture_url"));
				friend.hasNoItem(friendObject.optBoolean("noitem"));
				// optJSONObject returns null when "location" is not an object, so only an object is
				// read.
				if (friendObject.optJSONObject("location") != null) {
					friend.setFormattedAddress(friendObject.optJSONObject(
							"location").optString("formattedAddress"));
				}
				friendList.add(friend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friendList;
	}
}
