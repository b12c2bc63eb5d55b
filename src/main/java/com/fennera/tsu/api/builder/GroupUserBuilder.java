/*
 * Parses one group user; id, membership_id, username, fullname and profile_picture_url are
 * required, and any failure yields null instead of a partial user.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.GroupUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUserBuilder implements ModelBuilder<GroupUser> {

  @Override
  public GroupUser build(JSONObject jsonObject) {
    GroupUser groupUser = new GroupUser();
    try {
      groupUser.setId(jsonObject.getLong("id"));
      groupUser.setMembershipId(jsonObject.getLong("membership_id"));
      groupUser.setUsername(jsonObject.getString("username"));
      groupUser.setFullname(jsonObject.getString("fullname"));
      // An absent role becomes "nothing" rather than an empty string.
      groupUser.setRole(jsonObject.optString("role", "nothing"));
      groupUser.setPicture(jsonObject.getString("profile_picture_url"));
    } catch (JSONException e) {
      e.printStackTrace();
      groupUser = null;
    }
    return groupUser;
  }
}
