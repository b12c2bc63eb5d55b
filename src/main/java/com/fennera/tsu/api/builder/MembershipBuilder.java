/*
 * Parses a membership, optionally wrapped in a "membership" key, and also parses its nested group
 * when a GroupBuilder was supplied.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipBuilder implements ModelBuilder<Membership> {

  private final GroupBuilder groupBuilder;

	public MembershipBuilder() {
		// Passing null disables parsing of the nested group.
		this(null);
	}

  public MembershipBuilder(GroupBuilder groupBuilder) {
    this.groupBuilder = groupBuilder;
  }

  @Override
  public Membership build(JSONObject object) {
    Membership membership = new Membership();
    try {
      // The membership may be wrapped in a "membership" object
      if (object.has("membership")) {
		    object = object.getJSONObject("membership");
      }
      // id, status and role are required; when one is missing, the catch leaves the membership
      // with only the fields set before it.
      membership.setId(object.getLong("id"));
      membership.setStatus(object.getString("status"));
      membership.setRole(object.getString("role"));
      // A missing "invited_by_id" gives 0.
      membership.setInvitedById(object.optLong("invited_by_id", 0));
      membership.setAdd_content(object.optBoolean("add_content"));

			if (groupBuilder != null) {
		    if (object.has("group")) {
		      JSONObject groupJsonObject = object.getJSONObject("group");
		      Group group = groupBuilder.build(groupJsonObject);
		      membership.setGroup(group);
		    }
		  }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return membership;
  }
}
