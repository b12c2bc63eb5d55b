/*
 * Builds a request for a post inside a group, typed to return a FeedItem. Chained setters collect
 * content, sharing flags, location, link preview and media. toJson wraps the post fields in a
 * "post" object next to "access_token", and getBinaryParams adds any GIF or picture file as
 * "post[...]" parts. The group id is not written into the JSON; callers read it through
 * getGroupId.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.dao.FeedItem;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostInGroupParam extends Param<FeedItem> {

	private String token;
	private String text;
	private long userId;
	private long recipientId;
	private boolean hasLink;
	private boolean shareFacebook;
	private boolean shareTwitter;
	private String title;
	private String locationName;
	private String longitude;
	private String latitude;
	private int privacy;

	/**
	 * Kept out of the JSON body and exposed only through getGroupId.
	 */
	private long groupId;

	private String link;
	private String linkDesc;
	private String linkPicture;
	private String linkTitle;
	private File image;
	private File gif;

	public CreatePostInGroupParam() {
		super();
	}

	public CreatePostInGroupParam groupId(long groupId) {
		this.groupId = groupId;
		return this;
	}

	public CreatePostInGroupParam recipientId(long recipientId) {
		this.recipientId = recipientId;
		return this;
	}

	public CreatePostInGroupParam token(String token) {
		this.token = token;
		return this;
	}

	public CreatePostInGroupParam text(String text) {
		this.text = text;
		return this;
	}

	public CreatePostInGroupParam userId(long userId) {
		this.userId = userId;
		return this;
	}

	public CreatePostInGroupParam privacy(int privacy) {
		this.privacy = privacy;
		return this;
	}

	public CreatePostInGroupParam title(String title) {
		this.title = title;
		return this;
	}

	public CreatePostInGroupParam shareTwitter(boolean shareTwitter) {
		this.shareTwitter = shareTwitter;
		return this;
	}

	public CreatePostInGroupParam shareFacebook(boolean shareFacebook) {
		this.shareFacebook = shareFacebook;
		return this;
	}

	public CreatePostInGroupParam locationName(String locationName) {
		this.locationName = locationName;
		return this;
	}

	public CreatePostInGroupParam latitude(String latitude) {
		this.latitude = latitude;
		return this;
	}

	public CreatePostInGroupParam longitude(String longitude) {
		this.longitude = longitude;
		return this;
	}

	public CreatePostInGroupParam hasLink(boolean hasLink) {
		this.hasLink = hasLink;
		return this;
	}

	public CreatePostInGroupParam link(String link) {
		this.link = link;
		return this;
	}

	public CreatePostInGroupParam linkTitle(String title) {
		this.linkTitle = title;
		return this;
	}

	public CreatePostInGroupParam linkDesc(String desc) {
		this.linkDesc = desc;
		return this;
	}

	public CreatePostInGroupParam linkPicture(String picture) {
		this.linkPicture = picture;
		return this;
	}

	public long getGroupId() {
		return groupId;
	}

	public CreatePostInGroupParam image(File image) {
		this.image = image;
		return this;
	}

	public CreatePostInGroupParam gif(File gif) {
		this.gif = gif;
		return this;
	}

	@Override
	public List<BinaryParam> getBinaryParams() {
		List<BinaryParam> bp = super.getBinaryParams();
		// The GIF is added before the picture, so when both are set the list holds post[gif] then
		// post[picture]. Each is skipped when its file is null.
		if (gif != null) {
			bp.add(new BinaryParam("post[gif]", gif, ContentType.create("image/gif")));
		}
		if (image != null) {
			bp.add(new BinaryParam("post[picture]", image, ContentType.create("image/jpeg")));
		}
		return bp;
	}

	@Override
	public String toJson() {
		JSONObject caller = new JSONObject();
		JSONObject post = new JSONObject();
		try {
			caller.put("access_token", token);
			// A recipientId of 0 (the default) or below leaves recipient_id out; for example,
			// recipientId(7) writes "recipient_id":7.
			if (recipientId > 0) {
				post.put("recipient_id", recipientId);
			}
			// Optional strings here and below are written only when non-null and non-empty, so
			// both "" and null drop the key. user_id and privacy are always written, with 0 when
			// unset.
			if (text != null && !text.isEmpty()) {
				post.put("content", text);
			}
			post.put("user_id", userId);
			post.put("privacy", privacy);

			if (title != null && !title.isEmpty()) {
				post.put("title", title);
			}
			// Sharing flags are sent as the string "1" and are omitted when false; "0" is never
			// sent.
			if (shareTwitter) {
				post.put("twitter", "1");
			}
			if (shareFacebook) {
				post.put("facebook", "1");
			}
			if (locationName != null && !locationName.isEmpty()) {
				post.put("location_name", locationName);
			}
			if (latitude != null && !latitude.isEmpty()) {
				post.put("latitude", latitude);
			}
			if (longitude != null && !longitude.isEmpty()) {
				post.put("longitude", longitude);
			}

			// Link fields are sent only when hasLink is true. Then link, link_title and
			// link_description are put as set, and link_image_path is added only if non-empty.
			// With hasLink false, any link values that were set are ignored.
			if (hasLink) {
				post.put("has_link", hasLink);
				post.put("link", link);
				post.put("link_title", linkTitle);
				post.put("link_description", linkDesc);
				if (linkPicture != null && !linkPicture.isEmpty()) {
					post.put("link_image_path", linkPicture);
				}
			}
			caller.put("post", post);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return caller.toString();
	}

}
