/*
 * Turns a group-creation response into a Membership: the membership comes from group.membership or
 * is created empty, then the parsed group is attached.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreatedBuilder implements ModelBuilder<Membership> {

  private final ModelBuilder<Group> groupBuilder;
  private final ModelBuilder<Membership> membershipBuilder;

  public GroupCreatedBuilder(ModelBuilder<Group> groupBuilder, ModelBuilder<Membership> membershipBuilder) {
    this.groupBuilder = groupBuilder;
    this.membershipBuilder = membershipBuilder;
  }

  @Override
  public Membership build(JSONObject object) {
    Membership membership = null;
    try {
      // If "group" is absent this throws before a membership exists, and null is returned.
      JSONObject groupJsonObject = object.getJSONObject("group");
      Group group = null;
      // isNull is true both for a missing key and for a JSON null, so either case yields a fresh
      // Membership.
      if (groupJsonObject.isNull("membership")) {
        membership = new Membership();
      } else {
        JSONObject membershipJsonObject = groupJsonObject.getJSONObject("membership");
        membership = membershipBuilder.build(membershipJsonObject);
      }
      group = groupBuilder.build(groupJsonObject);
      membership.setGroup(group);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return membership;
  }
}
