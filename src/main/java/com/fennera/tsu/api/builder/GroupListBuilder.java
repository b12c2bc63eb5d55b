/*
 * Turns an answer holding a "groups" array into a list of groups. Each element is handed to the
 * injected builder, so the same list logic works with any way of parsing a single Group.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the groups of the "groups" array with the given group builder; a bad answer gives the
 * groups read so far.
 */
public class GroupListBuilder implements ModelBuilder<List<Group>> {

  private final ModelBuilder<Group> groupBuilder;

  public GroupListBuilder(ModelBuilder<Group> groupBuilder) {
    this.groupBuilder = groupBuilder;
  }

  @Override
  public List<Group> build(JSONObject jsonObject) {
    List<Group> groups = new ArrayList<>();
    // getJSONArray throws when "groups" is missing or is not an array, and then an empty list
    // comes back. An element that is not an object stops the loop at that point, and the groups
    // read before it are kept.
    try {
      JSONArray groupsJsonArray = jsonObject.getJSONArray("groups");
      for (int i = 0; i < groupsJsonArray.length(); i++) {
        // The list keeps the order of the array, and whatever the group builder returns is added
        // unchanged.
        groups.add(groupBuilder.build(groupsJsonArray.getJSONObject(i)));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return groups;
  }
}
