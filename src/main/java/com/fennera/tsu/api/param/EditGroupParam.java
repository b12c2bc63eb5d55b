/*
 * Builds a group-edit request that returns a Membership. The body is access_token plus a nested
 * "group" object, and the picture goes as a group[picture] part. The group id is not in the JSON;
 * callers read it through getGroupId.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Membership;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupParam extends Param<Membership> {

	private String token;
	private String name;
	private String description;
	private String visibility;
	private String layout;
	private String languageCode;
	private long groupId;

	private File image;

	public EditGroupParam() {
		super();
	}

	public EditGroupParam groupId(long groupId) {
		this.groupId = groupId;
		return this;
	}

	public EditGroupParam token(String token) {
		this.token = token;
		return this;
	}

	public EditGroupParam name(String name) {
		this.name = name;
		return this;
	}

	public EditGroupParam desc(String desc) {
		this.description = desc;
		return this;
	}

	public EditGroupParam visibility(String visibility) {
		this.visibility = visibility;
		return this;
	}

	public EditGroupParam layout(String layout) {
		this.layout = layout;
		return this;
	}

	public EditGroupParam image(File image) {
		this.image = image;
		return this;
	}

	public EditGroupParam languageCode(String languageCode) {
		this.languageCode = languageCode;
		return this;
	}

	public long getGroupId() {
		return groupId;
	}

	@Override
	public List<BinaryParam> getBinaryParams() {
		List<BinaryParam> bp = super.getBinaryParams();
		if (image != null) {
			// This content type adds a UTF-8 charset to image/jpeg, unlike the other image parts.
			// The part is added only when an image was set.
			bp.add(new BinaryParam("group[picture]", image, ContentType.create("image/jpeg", MIME.UTF8_CHARSET)));
		}
		return bp;
	}

	@Override
	public String toJson() {
		JSONObject caller = new JSONObject();
		JSONObject group = new JSONObject();
		try {
			caller.put("access_token", token);
			// Name, visibility and language are put as given. Description and layout are left out
			// when null.
			group.put("name", name);
			group.put("visibility", visibility);
			group.put("language", languageCode);
			if (description != null) {
				group.put("description", description);
			}
			if (layout != null) {
				group.put("layout", layout);
			}
			caller.put("group", group);
		} catch (JSONException e) {
			// A JSONException is printed, and the object built so far is returned.
			e.printStackTrace();
		}

		return caller.toString();
	}

}
