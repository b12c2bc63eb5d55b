/*
 * Extracts the "group" object from a dismiss response and delegates it to the injected group
 * builder.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDismissBuilder implements ModelBuilder<Group> {

  private final ModelBuilder<Group> groupBuilder;

  public GroupDismissBuilder(ModelBuilder<Group> groupBuilder) {
    this.groupBuilder = groupBuilder;
  }

  @Override
  public Group build(JSONObject jsonObject) {
    Group group = null;
    try {
      // When "group" is absent or not an object, the exception is caught and null is returned.
      JSONObject groupJsonObject = jsonObject.getJSONObject("group");
      group = groupBuilder.build(groupJsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return group;
  }
}
