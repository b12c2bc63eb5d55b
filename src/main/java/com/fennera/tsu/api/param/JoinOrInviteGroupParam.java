/*
 * Builds a join-or-invite request that returns a Membership. access_token sits at the top level,
 * and for a non-negative user id a "membership" object holds user_id and an optional role. The
 * group id is not in the body and is read through getGroupId.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Membership;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinOrInviteGroupParam extends Param<Membership> {

	private String token;
	private long groupId;
	private long userId;
	private String role;

	public JoinOrInviteGroupParam() {
		super();
	}

	public JoinOrInviteGroupParam token(String token) {
		this.token = token;
		return this;
	}

	public JoinOrInviteGroupParam userId(long id) {
		this.userId = id;
		return this;
	}

	public JoinOrInviteGroupParam groupId(long id) {
		this.groupId = id;
		return this;
	}

	public JoinOrInviteGroupParam role(String role) {
		this.role = role;
		return this;
	}

	public long getGroupId() {
		return groupId;
	}

	@Override
	public String toJson() {
		JSONObject caller = new JSONObject();
		try {
			caller.put("access_token", token);
			// userId defaults to 0, so the membership object is written unless a negative id was
			// set. For example, userId(12).role("admin") gives membership {user_id:12,
			// role:"admin"}, and with no role the role key is absent.
			if (userId >= 0) {
				try {
					JSONObject membership = new JSONObject();
					membership.put("user_id", userId);
					if (role != null) {
						membership.put("role", role);
					}
					caller.put("membership", membership);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return caller.toString();
	}

}
