/*
 * Builds a profile-update request that returns a User. Setters gather contact details, bio, social
 * links, relationship data and two image files. toJson nests the text fields under "user" beside
 * "access_token", and getBinaryParams adds the cover and profile pictures as separate multipart
 * parts.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.User;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAboutUserParam extends Param<User> {

	private String token;
	private String phoneNumber;
	private String bio;
	private File image;
	private File cover;
	private long relationshipId;
	private String website;
	private String youtube;
	private String pinterest;
	private String tumblr;
	private long relationshipStatus;

	public EditAboutUserParam() {
		super();
	}

	public EditAboutUserParam phoneNumber(String number) {
		this.phoneNumber = number;
		return this;
	}

	public EditAboutUserParam bio(String bio) {
		this.bio = bio;
		return this;
	}

	public EditAboutUserParam token(String token) {
		this.token = token;
		return this;
	}
	
	public EditAboutUserParam relationshipId(long rid) {
		this.relationshipId = rid;
		return this;
	}

	public EditAboutUserParam website(String website) {
        this.website = website;
        return this;
    }
	
	public EditAboutUserParam youtube(String youtube) {
        this.youtube = youtube;
        return this;
    }
	
	public EditAboutUserParam pinterest(String pinterest) {
        this.pinterest = pinterest;
        return this;
    }
	
	public EditAboutUserParam tumblr(String tumblr) {
        this.tumblr = tumblr;
        return this;
    }
	
	public EditAboutUserParam relationshipStatus(long status) {
        this.relationshipStatus = status;
        return this;
    }
	
	public EditAboutUserParam image(File image) {
		this.image = image;
		return this;
	}

	public EditAboutUserParam cover(File cover) {
		this.cover = cover;
		return this;
	}

	@Override
	public List<BinaryParam> getBinaryParams() {
		List<BinaryParam> bp = super.getBinaryParams();
		// The cover is added before the profile picture. Each part is present only when its file
		// is non-null, and both are sent as image/jpeg.
		if (cover != null) {
			bp.add(new BinaryParam("user[cover_picture]", cover, ContentType.create("image/jpeg")));
		}
		if (image != null) {
			bp.add(new BinaryParam("user[profile_picture]", image, ContentType.create("image/jpeg")));
		}
		return bp;
	}

	@Override
	public String toJson() {
		JSONObject caller = new JSONObject();
		JSONObject user = new JSONObject();
		try {
			caller.put("access_token", token);
			// Each string field is always sent: null and empty both become "". The request
			// therefore carries every key, even for fields the caller never set.
			user.put("phone", phoneNumber == null || phoneNumber.isEmpty() ? "" : phoneNumber);
			user.put("bio", bio == null || bio.isEmpty() ? "" : bio);
			// relationship_with_id is sent as a string, so 42 becomes "42" and an unset id becomes
			// "0". relationship_status below is sent as a number, also 0 when unset.
			user.put("relationship_with_id", Long.toString(relationshipId));
			user.put("website", website == null || website.isEmpty() ? "" : website);
			user.put("youtube", youtube == null || youtube.isEmpty() ? "" : youtube);
			user.put("pinterest", pinterest == null || pinterest.isEmpty() ? "" : pinterest);
			user.put("tumblr", tumblr == null || tumblr.isEmpty() ? "" : tumblr);
			user.put("relationship_status", relationshipStatus);
			caller.put("user", user);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and whatever was put so far is returned.
			e.printStackTrace();
		}

		return caller.toString();
	}

}
