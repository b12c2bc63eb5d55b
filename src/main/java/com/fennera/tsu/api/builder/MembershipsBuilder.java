/*
 * Builds a list from the "memberships" array, parsing each entry with the injected membership
 * builder and, when a group builder is set, attaching its nested group.
 */
package com.fennera.tsu.api.builder;

import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipsBuilder implements ModelBuilder<List<Membership>> {

	private final ModelBuilder<Membership> membershipBuilder;
	private final ModelBuilder<Group> groupBuilder;

	public MembershipsBuilder(ModelBuilder<Membership> membershipBuilder) {
		// With no group builder, nested groups are not parsed here.
		this(membershipBuilder, null);
	}

	public MembershipsBuilder(ModelBuilder<Membership> membershipBuilder, ModelBuilder<Group> groupBuilder) {
		this.membershipBuilder = membershipBuilder;
		this.groupBuilder = groupBuilder;
	}

	@Override
	public List<Membership> build(JSONObject jsonObject) {
		List<Membership> memberships = new ArrayList<>();
		try {
			JSONArray membersJsonArray = jsonObject.getJSONArray("memberships");
			for (int i = 0; i < membersJsonArray.length(); i++) {
				// A non-object element throws outside the inner try, ending the loop and returning
				// the memberships gathered so far.
				JSONObject memberJsonObject = membersJsonArray.getJSONObject(i);
				// The inner try lets one failing entry be skipped while the loop continues with
				// the next.
				try {
					Membership membership = membershipBuilder.build(memberJsonObject);
					if (membership != null) {
						if (groupBuilder != null && memberJsonObject.has("group")) {
							membership.setGroup(groupBuilder.build(memberJsonObject.getJSONObject("group")));
						}
						memberships.add(membership);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return memberships;
	}

}
