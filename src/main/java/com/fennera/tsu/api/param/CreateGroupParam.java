/*
 * Builds a group-creation request that returns a Membership. Chained setters fill the fields, and
 * toJson nests the group fields under a "group" key beside "access_token". getBinaryParams adds
 * the picture file as a separate part.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Membership;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupParam extends Param<Membership> {

	private String token;
	private String name;
	private String description;
	private String visibility;
	private String layout;
	private String languageCode;

	private File image;

	public CreateGroupParam() {
		super();
	}

	public CreateGroupParam token(String token) {
		this.token = token;
		return this;
	}

	public CreateGroupParam name(String name) {
		this.name = name;
		return this;
	}

	public CreateGroupParam desc(String desc) {
		this.description = desc;
		return this;
	}

	public CreateGroupParam visibility(String visibility) {
		this.visibility = visibility;
		return this;
	}

	public CreateGroupParam layout(String layout) {
		this.layout = layout;
		return this;
	}

	public CreateGroupParam image(File image) {
		this.image = image;
		return this;
	}

	public CreateGroupParam languageCode(String languageCode) {
		this.languageCode = languageCode;
		return this;
	}

	@Override
	public List<BinaryParam> getBinaryParams() {
		List<BinaryParam> bp = super.getBinaryParams();
		// The picture part is added only when an image was set. It is always labelled image/jpeg,
		// and its name group[picture] follows the nested naming of the JSON keys.
		if (image != null) {
			bp.add(new BinaryParam("group[picture]", image, ContentType.create("image/jpeg")));
		}
		return bp;
	}

	@Override
	public String toJson() {
		JSONObject caller = new JSONObject();
		JSONObject group = new JSONObject();
		try {
			caller.put("access_token", token);
			group.put("name", name);
			group.put("visibility", visibility);
			group.put("language", languageCode);
			// Description and layout are optional and their keys are left out when null. Name,
			// visibility and language are put unconditionally.
			if (description != null) {
				group.put("description", description);
			}
			if (layout != null) {
				group.put("layout", layout);
			}
			caller.put("group", group);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return caller.toString();
	}

}
