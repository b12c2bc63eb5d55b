/*
 * Assembles the form for posting new video content typed to UploadVideoAnswer. Chainable setters
 * fill the fields; toJson flattens them into one JSON object and leaves out optional values that
 * are empty, while getBinaryParams attaches an optional JPEG picture as a separate part. user_id,
 * privacy and stream are written on every call, access_token whenever token is non-null, and the
 * link fields only when hasLink is true.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.UploadVideoAnswer;

import java.io.File;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadNewVideoParam extends Param<UploadVideoAnswer> {

    /**
     * userId and token go into every payload; the fields below are optional and are written only
     * when set.
     */
    private long userId = 0;
    private String token;
    // optional
    private long recipientId = 0;
    private String text;
    private int privacy = 0;
    private String title;
    private boolean shareTwitter = false;
    private boolean shareFacebook = false;
    private String locationName;
    private String longitude;
    private String latitude;

    /**
     * Gates the whole link group in toJson; link, linkTitle, linkDesc and linkPicture are ignored
     * while this is false.
     */
    private boolean hasLink = false;
    private String link;
    private String linkTitle;
    private String linkDesc;
    private String linkPicture;
    // optional image
    private File image;

    public UploadNewVideoParam recipientId(long recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public UploadNewVideoParam token(String token) {
        this.token = token;
        return this;
    }

    public UploadNewVideoParam text(String text) {
        this.text = text;
        return this;
    }

    public UploadNewVideoParam userId(long userId) {
        this.userId = userId;
        return this;
    }

    public UploadNewVideoParam privacy(int privacy) {
        this.privacy = privacy;
        return this;
    }

    public UploadNewVideoParam title(String title) {
        this.title = title;
        return this;
    }

    public UploadNewVideoParam shareTwitter(boolean twitter) {
        shareTwitter = twitter;
        return this;
    }

    public UploadNewVideoParam shareFacebook(boolean facebook) {
        shareFacebook = facebook;
        return this;
    }

    public UploadNewVideoParam locationName(String name) {
        locationName = name;
        return this;
    }

    public UploadNewVideoParam latitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public UploadNewVideoParam longitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public UploadNewVideoParam hasLink(boolean hasLink) {
        this.hasLink = hasLink;
        return this;
    }

    public UploadNewVideoParam link(String link) {
        this.link = link;
        return this;
    }

    public UploadNewVideoParam linkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
        return this;
    }

    public UploadNewVideoParam linkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
        return this;
    }

    public UploadNewVideoParam linkPicture(String linkPicture) {
        this.linkPicture = linkPicture;
        return this;
    }

    public UploadNewVideoParam image(File image) {
        this.image = image;
        return this;
    }

    @Override
    public List<BinaryParam> getBinaryParams() {
        // Starts from a new list from the base class; the picture is added under the form name
        // picture with an image/jpeg content type, whatever the file actually holds.
        List<BinaryParam> params = super.getBinaryParams();
        if (image != null) {
            params.add(new BinaryParam("picture", image, ContentType.create("image/jpeg")));
        }
        return params;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {

            // optional params init
            if (recipientId > 0) {
                jsonObject.put("recipient_id", recipientId);
            }
            if (text != null && !text.isEmpty()) {
                jsonObject.put("text", text);
            }

            // user_id and privacy are primitives and are always sent, as 0 when unset.
            jsonObject.put("user_id", userId);
            jsonObject.put("privacy", privacy);
            if (title != null && !title.isEmpty()) {
                jsonObject.put("title", title);
            }
            // The share flags are sent as the string "1" when true and are left out entirely when
            // false.
            if (shareTwitter) {
                jsonObject.put("twitter", "1");
            }
            if (shareFacebook) {
                jsonObject.put("facebook", "1");
            }

            if (locationName != null && !locationName.isEmpty()) {
                jsonObject.put("location_name", locationName);
            }
            if (latitude != null && !latitude.isEmpty()) {
                jsonObject.put("latitude", latitude);
            }
            if (longitude != null && !longitude.isEmpty()) {
                jsonObject.put("longitude", longitude);
            }
            // stream is fixed at 1 for every upload built by this class.
            jsonObject.put("stream", 1);

            // link part
            if (hasLink) {
                // has_link is written as the boolean true. link, link_title and link_description
                // are put without checks, so a null among them drops that key while an empty
                // string is kept.
                jsonObject.put("has_link", hasLink);
                jsonObject.put("link", link);
                jsonObject.put("link_title", linkTitle);
                jsonObject.put("link_description", linkDesc);
                if (linkPicture != null && !linkPicture.isEmpty()) {
                    jsonObject.put("link_image_path", linkPicture);
                }
            }

            // Mandatory
            jsonObject.put("access_token", token);

        } catch (JSONException e) {
            // A JSONException skips the remaining puts, but the partial object built so far is
            // still returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
