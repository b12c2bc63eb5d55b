/*
 * Builds a request for a feed post, typed to return a FeedItem. It has the same fields as the
 * group post request apart from the group id. toJson puts every value flat at the top level beside
 * access_token instead of nesting it under "post". getBinaryParams names the media parts plainly
 * "gif" and "picture".
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.dao.FeedItem;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostParam extends Param<FeedItem> {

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

	private String link;
	private String linkDesc;
	private String linkPicture;
	private String linkTitle;
	private File image;
	private File gif;

	public CreatePostParam() {
		super();
	}

	public CreatePostParam recipientId(long recipientId) {
		this.recipientId = recipientId;
		return this;
	}

	public CreatePostParam token(String token) {
		this.token = token;
		return this;
	}

	public CreatePostParam text(String text) {
		this.text = text;
		return this;
	}

	public CreatePostParam userId(long userId) {
		this.userId = userId;
		return this;
	}

	public CreatePostParam privacy(int privacy) {
		this.privacy = privacy;
		return this;
	}

	public CreatePostParam title(String title) {
		this.title = title;
		return this;
	}

	public CreatePostParam shareTwitter(boolean shareTwitter) {
		this.shareTwitter = shareTwitter;
		return this;
	}

	public CreatePostParam shareFacebook(boolean shareFacebook) {
		this.shareFacebook = shareFacebook;
		return this;
	}

	public CreatePostParam locationName(String locationName) {
		this.locationName = locationName;
		return this;
	}

	public CreatePostParam latitude(String latitude) {
		this.latitude = latitude;
		return this;
	}

	public CreatePostParam longitude(String longitude) {
		this.longitude = longitude;
		return this;
	}

	public CreatePostParam hasLink(boolean hasLink) {
		this.hasLink = hasLink;
		return this;
	}

	public CreatePostParam link(String link) {
		this.link = link;
		return this;
	}

	public CreatePostParam linkTitle(String title) {
		this.linkTitle = title;
		return this;
	}

	public CreatePostParam linkDesc(String desc) {
		this.linkDesc = desc;
		return this;
	}

	public CreatePostParam linkPicture(String picture) {
		this.linkPicture = picture;
		return this;
	}

	public CreatePostParam image(File image) {
		this.image = image;
		return this;
	}

	public CreatePostParam gif(File gif) {
		this.gif = gif;
		return this;
	}

	@Override
	public List<BinaryParam> getBinaryParams() {
		List<BinaryParam> bp = super.getBinaryParams();
		// When both files are set the list holds gif, then picture; null files add nothing. The
		// MIME types are fixed as image/gif and image/jpeg.
		if (gif != null) {
			bp.add(new BinaryParam("gif", gif, ContentType.create("image/gif")));
		}
		if (image != null) {
			bp.add(new BinaryParam("picture", image, ContentType.create("image/jpeg")));
		}
		return bp;
	}

	@Override
	public String toJson() {
		JSONObject caller = new JSONObject();
		try {
			// recipient_id is added only for positive ids; 0, the default, means no recipient key.
			if (recipientId > 0) {
				caller.put("recipient_id", recipientId);
			}
			caller.put("access_token", token);
			// Text is keyed "text" here rather than "content". Null or empty text drops the key,
			// as with the title and location fields below.
			if (text != null && !text.isEmpty()) {
				caller.put("text", text);
			}
			caller.put("user_id", userId);
			// For example, token "t" with text("hi").userId(5).shareTwitter(true) yields
			// access_token "t", text "hi", user_id 5, privacy 0 and twitter "1"; facebook is
			// absent.
			caller.put("privacy", privacy);

			if (title != null && !title.isEmpty()) {
				caller.put("title", title);
			}
			if (shareTwitter) {
				caller.put("twitter", "1");
			}
			if (shareFacebook) {
				caller.put("facebook", "1");
			}
			if (locationName != null && !locationName.isEmpty()) {
				caller.put("location_name", locationName);
			}
			if (latitude != null && !latitude.isEmpty()) {
				caller.put("latitude", latitude);
			}
			if (longitude != null && !longitude.isEmpty()) {
				caller.put("longitude", longitude);
			}

			// hasLink gates all link keys. has_link is sent as boolean true, and link_image_path
			// is added only when the picture path is non-empty.
			if (hasLink) {
				caller.put("has_link", hasLink);
				caller.put("link", link);
				caller.put("link_title", linkTitle);
				caller.put("link_description", linkDesc);
				if (linkPicture != null && !linkPicture.isEmpty()) {
					caller.put("link_image_path", linkPicture);
				}
			}
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the partly filled object is still
			// returned.
			e.printStackTrace();
		}

		return caller.toString();
	}

}
