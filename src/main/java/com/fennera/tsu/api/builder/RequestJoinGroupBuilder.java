/*
 * Lists the users asking to join a group from the "users" array, parsing each with
 * GroupUserBuilder.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.GroupUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestJoinGroupBuilder implements ModelBuilder<List<GroupUser>> {

  private GroupUserBuilder groupUserBuilder;

  public RequestJoinGroupBuilder(GroupUserBuilder groupUserBuilder) {
    this.groupUserBuilder = groupUserBuilder;
  }

  @Override
  public List<GroupUser> build(JSONObject jsonObject) {
    List<GroupUser> groupUsers = new ArrayList<>();
    try {
      // A missing "users" array yields an empty list.
      JSONArray membersJsonArray = jsonObject.getJSONArray("users");
      for (int i = 0; i < membersJsonArray.length(); i++) {
        GroupUser groupUser = groupUserBuilder.build(membersJsonArray.getJSONObject(i));
        // Entries that GroupUserBuilder rejects come back null and are left out, so the list may
        // be shorter than the array.
        if (groupUser != null)
          groupUsers.add(groupUser);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return groupUsers;
  }
}
