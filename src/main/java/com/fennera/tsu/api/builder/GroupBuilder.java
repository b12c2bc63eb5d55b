/*
 * Maps one group JSON object onto a Group; only "id" is required, and every other field falls back
 * to a default when absent.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuilder implements ModelBuilder<Group> {

  @Override
  public Group build(JSONObject groupJsonObject) {
    Group group = new Group();
    try {
      // If "id" is missing or not a number this throws before any other field is set, and a Group
      // with only default values is returned.
      group.setId(groupJsonObject.getLong("id"));
      group.setName(groupJsonObject.optString("name"));
      group.setDescription(groupJsonObject.optString("description"));
      group.setUnseenPosts(groupJsonObject.optInt("unseen_posts"));
      group.setMembersCount(groupJsonObject.optInt("members_count"));
      group.setPictureUrl(groupJsonObject.optString("picture_url"));
      group.setVisibility(groupJsonObject.optString("visibility"));
      group.setLayout(groupJsonObject.optString("layout"));
      group.setRequestsCount(groupJsonObject.optInt("requests_count"));
      group.setLanguageCode(groupJsonObject.optString("language"));
      group.setOwnerId(groupJsonObject.optLong("owner_id"));
      group.setOwnerName(groupJsonObject.optString("owner_name"));
      group.setCharityId(groupJsonObject.optLong("charity_id"));
      group.setCharityName(groupJsonObject.optString("charity_name"));
      // A group counts as published unless "published" says otherwise; other absent flags and
      // counts default to false or zero.
      group.setIsPublished(groupJsonObject.optBoolean("published", true));
      group.setRelatedCount(groupJsonObject.optInt("related_count"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return group;
  }
}
