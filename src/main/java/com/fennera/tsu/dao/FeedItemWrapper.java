/*
 * Turns server JSON into FeedItem, Comment and Reply model objects. parseFeed walks the "data"
 * array and hands each element to parseFeedItem. parseFeedItem marks the item's kind from
 * type_post and reads the posting user, updating the stored session profile when that user is the
 * signed-in one. When the post has an original_post object, it then reads the post body from that
 * nested object. The ad variants either reuse parseFeedItem and add sponsor fields, or build a
 * sponsored item directly from a "body" object. Comments and replies are parsed field by field
 * with the same keys.
 */
package com.fennera.tsu.dao;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItemWrapper implements Serializable {

  /**
   * JSON keys read from post, user, recipient, comment, location and link-preview objects. ID,
   * FULL_NAME, USERNAME and USER_PROFILE_PICTURE also serve as SessionData preference keys in
   * parseFeedItem.
   */
  private static final String CONTENT = "content";
  private static final String TITLE = "title";
  private static final String CREATED_AT = "created_at";
  private static final String LIKE_COUNT = "like_count";
  private static final String SHARE_COUNT = "share_count";
  private static final String COMMENT_COUNT = "comment_count";
  private static final String PICTURE_WIDTH = "picture_width";
  private static final String PICTURE_HEIGHT = "picture_height";
  private static final String PICTURE_URL = "picture_url";
  private static final String RECIPIENT_ID = "recipient_id";
  private static final String USER_ID = "user_id";
  private static final String HAS_PICTURE = "has_picture";
  private static final String HAS_VIDEO = "has_video";
  private static final String HAS_GIF = "has_gif";
  private static final String HAS_LINK = "has_link";
  private static final String IS_SHARE = "is_share";
  private static final String HAS_SHARED = "has_shared";
  private static final String GROUP_ID = "group_id";
  private static final String GROUP_NAME = "group_name";
  private static final String PROVIDER = "provider";
  private static final String YOUTUBE_ID = "youtube_id";
  private static final String ALREADY_FOLLOWING = "is_following_or_friend_with_original_user";
  private static final String DATA = "data";
  private static final String USER = "user";
  private static final String FULL_NAME = "full_name";
  private static final String ID = "id";
  private static final String USERNAME = "username";
  private static final String PROFILE_PICTURE_URL = "profile_picture_url";
  private static final String USER_PROFILE_PICTURE = "user_profile_picture";
  private static final String TIMESTAMP = "timestamp";
  private static final String RECIPIENT = "recipient";
  private static final String COMMENTS = "comments";
  private static final String BODY = "body";
  private static final String REPLY_COUNT = "reply_count";
  private static final String POST_ID = "post_id";
  private static final String HAS_LIKED = "has_liked";
  private static final String PRIVACY = "privacy";
  private static final String MENTIONS = "mentions";
  private static final String LATITUDE = "latitude";
  private static final String LONGITUDE = "longitude";
  private static final String LOCATION = "location";
  private static final String LOCATION_NAME = "location_name";
  private static final String LINK_PREVIEW = "link_preview";
  private static final String LINK_DESCRIPTION = "link_description";
  private static final String LINK_TITLE = "link_title";
  private static final String LINK = "link";
  private static final String LINK_IMAGE_PATH = "link_image_path";
  private static final String LINK_IMAGE_WIDTH = "link_image_width";
  private static final String LINK_IMAGE_HEIGHT = "link_image_height";
  private static final String ACTION = "action";
  /**
   * Compared against recipient_id because a JSON null read through getString comes back as the
   * text "null", which must not reach getLong.
   */
  private static final String NULL = "null";
  private static final String ORIGINAL_USER = "original_user";
  private static final String ORIGINAL_POST = "original_post";
  private static final String ORIGINAL_TIMESTAMP = "original_timestamp";

  static Rect bounds;
  static Paint paint;
  static int width = -1;

  /**
   * Chooses which kind flag parseFeedItem sets on the item. OTHER_POST matches no case, so no flag
   * is set.
   */
  public enum type_post {
    FEED_POST,
    DIARY_POST,
    HASH_POST,
    OTHER_POST,
  };

  /**
   * Passes a null tag, which only matters for HASH_POST, where tag_one becomes null.
   */
  public static List<FeedItem> parseFeed(Context context, JSONObject flux, type_post type) {
    return parseFeed(context, flux, type, null);
  }

  /**
   * Builds one FeedItem per element of the "data" array, in array order. A missing "data" key
   * yields an empty list. A
   * non-object element becomes a null jo and so a null entry in the list.
   */
  public static List<FeedItem> parseFeed(Context context, JSONObject flux, type_post type, String tempTag) {
    List<FeedItem> items = new ArrayList<FeedItem>();
    // optJSONArray returns null both for a missing key and for a value that is not an array, so
    // either case gives an empty list.
    JSONArray data = flux.optJSONArray(DATA);
    if (data != null && data.length() > 0) {
      for (int i = 0; i < data.length(); i++) {
        items.add(parseFeedItem(context, data.optJSONObject(i), type, tempTag));
      }
    }
    return items;
  }

  /**
   * Same as the four-argument form with a null tag.
   */
  public static FeedItem parseFeedItem(Context context, JSONObject jo, type_post type) {
    return parseFeedItem(context, jo, type, null);
  }

  /**
   * Reads a sponsored post whose post body sits under "data" and whose ad settings sit under
   * "ads". A null jo, or a missing or non-object "data", gives null. The sponsored flag must be
   * set after parseFeedItem, because parseFeedItem resets it to false.
   */
  public static FeedItem parseFeedItemFromAds(Context context, JSONObject jo, type_post type) {
    FeedItem item = null;
    if (jo != null) {
      item = parseFeedItem(context, jo.optJSONObject("data"), type, null);
      if (item != null) {
        item.setIs_sponsored(true);
        item.setIs_inmobi(false);
        // optLong gives 0 and optBoolean gives false when the key is absent inside "ads".
        if (jo.has("ads"))
          item.setAd_id(jo.optJSONObject("ads").optLong("ad_id"));
        if (jo.has("ads"))
          item.setDisable_comments(jo.optJSONObject("ads").optBoolean("disable_comments"));
      }
    }
    return item;
  }

  /**
   * Builds a sponsored, comment-disabled external ad entirely from jo's "body" object, without
   * parseFeedItem. It returns null for a null jo or for a jo with no "body" key.
   */
  public static FeedItem parseFeedItemFromSmaato(Context context, JSONObject jo, type_post type) {
    FeedItem item = null;
    if (jo != null) {
      item = new FeedItem();
      item.setIs_sponsored(true);
      item.setIs_inmobi(false);
      item.setDisable_comments(true);
      item.setIs_external_ad(true);
      
      item.setUser(null);
      // The id and both timestamps come from the clock at parse time, not from the payload. They
      // are three separate calls, so their values can differ by a millisecond.
      item.setId(System.currentTimeMillis());
      item.setTimestamp(System.currentTimeMillis());
      item.setPrivacy(0);
      item.setLocation(null);
      item.setMentions(null);
      item.setRecipient(null);
      item.setTimestampSponsored(System.currentTimeMillis());
      
      if (jo.has("body")) {
        JSONObject body = jo.optJSONObject("body");
        // Each body field is copied only when present and non-empty, so an empty string leaves the
        // item's default in place.
        if (body.has("text") && !"".equals(body.optString("text")))
          item.setTitle(body.optString("text"));
        if (body.has("description") && !"".equals(body.optString("description")))
          item.setContent(body.optString("description"));
        // One image URL fills the picture, media and original media URLs alike, with no
        // low-resolution variant, unlike parseFeedItem.
        if (body.has("image_url") && !"".equals(body.optString("image_url"))) {
          item.setPicture_url(body.optString("image_url"));
          item.setMediaUrl(body.optString("image_url"));
          item.setMediaOriginalUrl(body.optString("image_url"));
          item.setHas_picture(true);
        }
        if (body.has("height") && !"".equals(body.optString("height")))
          item.setPicture_height(body.optString("height"));
        if (body.has("width") && !"".equals(body.optString("width")))
          item.setPicture_width(body.optString("width"));

        // A date of "0" is skipped, and max is kept only when positive. Example:
        // {"start_date":"0","end_date":"99","max":0} sets only end_date.
        if (body.has("valid") && body.optJSONObject("valid") != null) {
          if (body.optJSONObject("valid").has("start_date") && !"0".equals(body.optJSONObject("valid").optString("start_date")))
            item.setStart_date(body.optJSONObject("valid").optString("start_date"));
          if (body.optJSONObject("valid").has("end_date") && !"0".equals(body.optJSONObject("valid").optString("end_date")))
            item.setEnd_date(body.optJSONObject("valid").optString("end_date"));
          if (body.optJSONObject("valid").has("max") && body.optJSONObject("valid").optInt("max") > 0)
            item.setMax_show(body.optJSONObject("valid").optInt("max"));
        }
        
        // Beacon strings are copied in array order. The list is set only when the array is
        // non-empty, so otherwise beacons keeps its default.
        if (body.has("beacons") && body.optJSONArray("beacons") != null && body.optJSONArray("beacons").length() > 0) {
          List<String> beacons = new ArrayList<String>();
          for (int i = 0; i < body.optJSONArray("beacons").length(); i++) {
            beacons.add(body.optJSONArray("beacons").optString(i));
          }
          item.setBeacons(beacons);
        }
        
        // One Action is added per array element, even when it has neither type nor url. This keeps
        // the list length equal to the array length.
        if (body.has("actions") && body.optJSONArray("actions") != null && body.optJSONArray("actions").length() > 0) {
          List<Action> actions = new ArrayList<Action>();
          for (int i = 0; i < body.optJSONArray("actions").length(); i++) {
            Action action = new Action();
            if (body.optJSONArray("actions").optJSONObject(i).has("type") && !"".equals(body.optJSONArray("actions").optJSONObject(i).optString("type")))
              action.setType(body.optJSONArray("actions").optJSONObject(i).optString("type"));
            if (body.optJSONArray("actions").optJSONObject(i).has("url") && !"".equals(body.optJSONArray("actions").optJSONObject(i).optString("url")))
              action.setLink(body.optJSONArray("actions").optJSONObject(i).optString("url"));
            actions.add(action);
          }
          item.setActions(actions);
        }
      } else {
        // A non-null jo without "body" is rejected rather than returned as a defaults-only ad.
        return null;
      }
    }
    return item;
  }

  /**
   * Fills a FeedItem from one post object. Required fields are read with getX, which throws when a
   * key is missing. Optional ones are guarded by has, instanceof or optX. A null jo yields null.
   */
  public static FeedItem parseFeedItem(Context context, JSONObject jo, type_post type, String tempTag) {
    FeedItem item = null;
    if (jo != null) {
      item = new FeedItem();

      // tempTag is used only for HASH_POST.
      switch (type) {
        case FEED_POST:
          item.setIs_feed(true);
          break;
        case HASH_POST:
          item.setTag_one(tempTag);
          item.setIs_hash(true);
          break;
        case DIARY_POST:
          item.setIs_diary(true);
          break;
      }

      // Any JSONException ends parsing at the field that failed, and the catch is empty. The item
      // is still returned with every field set before that point, not null. Callers cannot tell a
      // partial item from a complete one.
      try {
        // id, full_name, profile_picture_url and username are all required once "user" is an
        // object. A missing one throws and stops the whole item.
        if (jo.has(USER) && jo.get(USER) instanceof JSONObject) {
          User user = new User();
          user.setId(jo.getJSONObject(USER).getLong(ID));
          user.setFull_name("" + jo.getJSONObject(USER).getString(FULL_NAME));
          user.setProfile_picture_url(jo.getJSONObject(USER).getString(PROFILE_PICTURE_URL));
          user.setUsername("" + jo.getJSONObject(USER).getString(USERNAME));
          // When the author's id equals the stored signed-in id, the stored name, username and
          // picture are overwritten with this post's values. This runs before the original_post
          // switch, so it only ever compares the sharing user, never the original author.
          if (jo.getJSONObject(USER).getLong(ID) == SessionData.getInstance(context).getLongPreference(ID)) {
            SessionData.getInstance(context).setPreference(FULL_NAME, jo.getJSONObject(USER).getString(FULL_NAME));
            SessionData.getInstance(context).setPreference(USERNAME, jo.getJSONObject(USER).getString(USERNAME));
            SessionData.getInstance(context).setPreference(USER_PROFILE_PICTURE, jo.getJSONObject(USER).getString(PROFILE_PICTURE_URL));
          }
          if (jo.getJSONObject(USER).has("verified_status"))
            user.setVerified_status(jo.getJSONObject(USER).optInt("verified_status", 0));
          item.setUser(user);
        }
        // Timestamp and privacy are required and read from the outer object, so for a share they
        // describe the share, not the original.
        item.setTimestamp(jo.getLong(TIMESTAMP));
        item.setPrivacy(jo.getInt(PRIVACY));
        // Cleared first, so an item without an original_post object never carries an original
        // user.
        item.setOriginalUser(null);
        if (jo.has(ALREADY_FOLLOWING))
          item.setFollow_original_user(jo.optBoolean(ALREADY_FOLLOWING));
        if (jo.optJSONObject(ORIGINAL_POST) != null) {
          // From here jo is the original post, so id, content, counts, media, recipient, location,
          // link preview and comments are all read from the shared original, not the sharing
          // wrapper. An original_post that is not an object is skipped and the post is read as
          // plain.
          jo = jo.optJSONObject(ORIGINAL_POST);
          // original_timestamp is optional and read from the nested post.
          if (jo.has(TIMESTAMP))
            item.setOriginal_timestamp(jo.getLong(TIMESTAMP));
          // The original author is read with the same required fields as the poster. Unlike the
          // poster, it never updates session data.
          if (jo.has(USER) && jo.get(USER) instanceof JSONObject) {
            User original_user = new User();
            original_user.setId(jo.getJSONObject(USER).getLong(ID));
            original_user.setFull_name("" + jo.getJSONObject(USER).getString(FULL_NAME));
            original_user.setProfile_picture_url(jo.getJSONObject(USER).getString(PROFILE_PICTURE_URL));
            original_user.setUsername("" + jo.getJSONObject(USER).getString(USERNAME));
            if (jo.getJSONObject(USER).has("verified_status"))
              original_user.setVerified_status(jo.getJSONObject(USER).optInt("verified_status", 0));
            item.setOriginalUser(original_user);
          }
        }
        // From here id, created_at, the three counts, user_id, the five has_/is_ flags, provider,
        // picture_width, picture_height, picture_url, has_liked and action are all required. A
        // missing one stops parsing there.
        item.setId(jo.getLong(ID));        
        if (jo.has(CONTENT) && !"".equals(jo.getString(CONTENT)))
          item.setContent(jo.getString(CONTENT));
        if (jo.has(TITLE))
          item.setTitle(jo.getString(TITLE));
        item.setCreated_at(jo.getString(CREATED_AT));
        item.setLike_count(jo.getInt(LIKE_COUNT));
        item.setShare_count(jo.getInt(SHARE_COUNT));
        item.setComment_count(jo.getInt(COMMENT_COUNT));
        // A recipient_id that is absent or JSON null is skipped, so the item's default
        // recipient_id stays.
        if (jo.has(RECIPIENT_ID) && !NULL.equals(jo.getString(RECIPIENT_ID)))
          item.setRecipient_id(jo.getLong(RECIPIENT_ID));
        item.setUser_id(jo.getLong(USER_ID));        
        item.setHas_picture(jo.getBoolean(HAS_PICTURE));
        item.setHas_video(jo.getBoolean(HAS_VIDEO));
        item.setHas_gif(jo.getBoolean(HAS_GIF));
        item.setHas_link(jo.getBoolean(HAS_LINK));
        item.setIs_share(jo.getBoolean(IS_SHARE));
        // These three use opt reads and fall back to false, 0 and "" instead of throwing.
        item.setHas_shared(jo.optBoolean(HAS_SHARED));
        item.setGroupId(jo.optInt(GROUP_ID));
        item.setGroupName(jo.optString(GROUP_NAME));
        item.setProvider(jo.getString(PROVIDER));        
        item.setPicture_width(jo.getString(PICTURE_WIDTH));
        item.setPicture_height(jo.getString(PICTURE_HEIGHT));
        // picture_url is always stored through Utils.lowPicResolution. The media URLs are set only
        // when the raw value is non-empty and does not start with "/". Example: "/img/a.jpg" sets
        // picture_url but leaves mediaUrl and mediaOriginalUrl unset.
        item.setPicture_url(Utils.lowPicResolution(jo.getString(PICTURE_URL)));
        if (jo.has(PICTURE_URL) && jo.getString(PICTURE_URL) != null && !"".equals(jo.getString(PICTURE_URL)) && !jo.getString(PICTURE_URL).startsWith("/")) {
          item.setMediaUrl(Utils.lowPicResolution(jo.getString(PICTURE_URL)));
          item.setMediaOriginalUrl(jo.getString(PICTURE_URL));
        }
        item.setHas_liked(jo.getBoolean(HAS_LIKED));
        if (jo.has(PROVIDER))
          item.setProvider(jo.getString(PROVIDER));
        if (jo.has(YOUTUBE_ID))
          item.setYoutube_id(jo.getString(YOUTUBE_ID));
        if (jo.has(MENTIONS) && jo.get(MENTIONS) instanceof JSONArray)
          item.setMentions(jo.getJSONArray(MENTIONS).toString());

        // The sponsored flag defaults to false here. parseFeedItemFromAds sets it to true
        // afterwards.
        item.setIs_sponsored(false);
        // Reset to 0 so that, if "action" is missing and getInt throws, the returned partial item
        // holds 0.
        item.setAction(0);
        item.setAction(jo.getInt(ACTION));

        // A recipient that is not an object gives null. When it is an object, its id, full_name,
        // profile_picture_url and username are required.
        if (jo.has(RECIPIENT) && jo.get(RECIPIENT) instanceof JSONObject) {
          User recipient = new User();
          recipient.setId(jo.getJSONObject(RECIPIENT).getLong(ID));
          recipient.setFull_name("" + jo.getJSONObject(RECIPIENT).getString(FULL_NAME));
          recipient.setProfile_picture_url(jo.getJSONObject(RECIPIENT).getString(PROFILE_PICTURE_URL));
          recipient.setUsername("" + jo.getJSONObject(RECIPIENT).getString(USERNAME));
          if (jo.getJSONObject(RECIPIENT).has("verified_status"))
            recipient.setVerified_status(jo.getJSONObject(RECIPIENT).optInt("verified_status", 0));
          item.setRecipient(recipient);
        } else {
          item.setRecipient(null);
        }

        if (jo.has(LOCATION) && jo.get(LOCATION) instanceof JSONObject) {
          Location location = new Location();
          // The location id is generated locally from System.nanoTime, not read from the payload.
          // Latitude, longitude and location_name are all required strings.
          location.setId(System.nanoTime());
          location.setLatitude(jo.getJSONObject(LOCATION).getString(LATITUDE));
          location.setLongitude(jo.getJSONObject(LOCATION).getString(LONGITUDE));
          location.setLocation_name(jo.getJSONObject(LOCATION).getString(LOCATION_NAME));
          item.setLocation(location);
        } else {
          item.setLocation(null);
        }

        // Every link-preview field is optional. The preview's id, like the location's, comes from
        // System.nanoTime.
        if (jo.has(LINK_PREVIEW) && jo.get(LINK_PREVIEW) instanceof JSONObject) {
          LinkPreview linkPreview = new LinkPreview();
          linkPreview.setId(System.nanoTime());
          if (jo.getJSONObject(LINK_PREVIEW).has(LINK))
            linkPreview.setLink(jo.getJSONObject(LINK_PREVIEW).getString(LINK));
          if (jo.getJSONObject(LINK_PREVIEW).has(LINK_DESCRIPTION))
            linkPreview.setLink_description(jo.getJSONObject(LINK_PREVIEW).getString(LINK_DESCRIPTION));
          if (jo.getJSONObject(LINK_PREVIEW).has(LINK_TITLE))
            linkPreview.setLink_title(jo.getJSONObject(LINK_PREVIEW).getString(LINK_TITLE));
          if (jo.getJSONObject(LINK_PREVIEW).has(LINK_IMAGE_PATH)) {
            linkPreview.setLink_image_path(jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_PATH));
            if (jo.getJSONObject(LINK_PREVIEW).has(LINK_IMAGE_PATH) && jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_PATH) != null && !"".equals(jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_PATH)) && !jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_PATH).startsWith("/")) {
              item.setMediaUrl(Utils.lowPicResolution(jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_PATH)));
              item.setMediaOriginalUrl(jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_PATH));
            }
          }
          if (jo.getJSONObject(LINK_PREVIEW).has(LINK_IMAGE_WIDTH))
            linkPreview.setLink_image_width(jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_WIDTH));
          if (jo.getJSONObject(LINK_PREVIEW).has(LINK_IMAGE_HEIGHT))
            linkPreview.setLink_image_height(jo.getJSONObject(LINK_PREVIEW).getString(LINK_IMAGE_HEIGHT));
          item.setLinkPreview(linkPreview);
        } else {
          item.setLinkPreview(null);
        }

        // Every array element must be an object with all listed fields, including a mentions
        // array. A bad element throws before setComments, so the item gets no comment list at all,
        // not a shortened one.
        if (jo.has(COMMENTS) && jo.get(COMMENTS) instanceof JSONArray) {
          JSONArray comments = jo.getJSONArray(COMMENTS);
          List<Comment> comments_list = new ArrayList<Comment>();
          if (comments != null && comments.length() > 0) {
            for (int j = 0; j < comments.length(); j++) {
              if (comments.getJSONObject(j) != null) {
                Comment comment = new Comment();
                comment.setId(comments.getJSONObject(j).getLong(ID));
                comment.setBody(comments.getJSONObject(j).getString(BODY));
                comment.setCreated_at(comments.getJSONObject(j).getString(CREATED_AT));
                comment.setLike_count(comments.getJSONObject(j).getInt(LIKE_COUNT));
                comment.setReply_count(comments.getJSONObject(j).getInt(REPLY_COUNT));
                comment.setTimestamp(comments.getJSONObject(j).getLong(TIMESTAMP));
                comment.setPost_id(comments.getJSONObject(j).getLong(POST_ID));
                comment.setUser_id(comments.getJSONObject(j).getLong(USER_ID));
                comment.setHas_liked(comments.getJSONObject(j).getBoolean(HAS_LIKED));
                comment.setMentions(comments.getJSONObject(j).getJSONArray(MENTIONS).toString());

                // Only has is checked here, so a "user" value that is not an object throws and
                // ends the item's parsing.
                if (comments.getJSONObject(j).has(USER)) {
                  User user = new User();
                  user.setId(comments.getJSONObject(j).getJSONObject(USER).getLong(ID));
                  user.setFull_name("" + comments.getJSONObject(j).getJSONObject(USER).getString(FULL_NAME));
                  user.setProfile_picture_url(comments.getJSONObject(j).getJSONObject(USER).getString(PROFILE_PICTURE_URL));
                  user.setUsername("" + comments.getJSONObject(j).getJSONObject(USER).getString(USERNAME));
                  if (comments.getJSONObject(j).getJSONObject(USER).has("verified_status"))
                    user.setVerified_status(comments.getJSONObject(j).getJSONObject(USER).optInt("verified_status", 0));
                  comment.setUser(user);
                }

                comments_list.add(comment);
              }
            }
          }
          item.setComments(comments_list);
        }
      } catch (JSONException e) {}
    }

    return item;
  }

  /**
   * Unlike parseFeedItem, any missing required field makes this return null rather than a partial
   * comment. Mentions and user are optional here, while a comment nested in a feed post requires
   * mentions.
   */
  public static Comment parseCommentItem(JSONObject jo) {
    Comment comment = null;
    if (jo != null) {
      try {
        comment = new Comment();
        comment.setId(jo.getLong(ID));
        comment.setBody(jo.getString(BODY));
        comment.setCreated_at(jo.getString(CREATED_AT));
        comment.setLike_count(jo.getInt(LIKE_COUNT));
        comment.setReply_count(jo.getInt(REPLY_COUNT));
        comment.setTimestamp(jo.getLong(TIMESTAMP));
        comment.setPost_id(jo.getLong(POST_ID));
        comment.setUser_id(jo.getLong(USER_ID));
        comment.setHas_liked(jo.getBoolean(HAS_LIKED));
        if (jo.has(MENTIONS) && jo.get(MENTIONS) instanceof JSONArray)
          comment.setMentions(jo.getJSONArray(MENTIONS).toString());
        if (jo.has(USER) && jo.get(USER) instanceof JSONObject) {
          User user = new User();
          user.setId(jo.getJSONObject(USER).getLong(ID));
          user.setFull_name("" + jo.getJSONObject(USER).getString(FULL_NAME));
          user.setProfile_picture_url(jo.getJSONObject(USER).getString(PROFILE_PICTURE_URL));
          user.setUsername("" + jo.getJSONObject(USER).getString(USERNAME));
          if (jo.getJSONObject(USER).has("verified_status"))
            user.setVerified_status(jo.getJSONObject(USER).optInt("verified_status", 0));
          comment.setUser(user);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        comment = null;
      }
    }
    return comment;
  }

  /**
   * Always returns a Reply, even when parsing fails. After a JSONException the stack trace is
   * printed and the reply keeps the fields set before the failing key. Mentions and user are
   * optional, as in parseCommentItem.
   */
  public static Reply parseReplytItem(JSONObject jo) {
    Reply reply = new Reply();
    try {
      reply.setId(jo.getLong(ID));
      reply.setBody(jo.getString(BODY));
      reply.setCreated_at(jo.getString(CREATED_AT));
      reply.setLike_count(jo.getInt(LIKE_COUNT));
      reply.setReply_count(jo.getInt(REPLY_COUNT));
      reply.setTimestamp(jo.getLong(TIMESTAMP));
      reply.setPost_id(jo.getLong(POST_ID));
      reply.setUser_id(jo.getLong(USER_ID));
      reply.setHas_liked(jo.getBoolean(HAS_LIKED));
      if (jo.has(MENTIONS) && jo.get(MENTIONS) instanceof JSONArray)
        reply.setMentions(jo.getJSONArray(MENTIONS).toString());
      if (jo.has(USER) && jo.get(USER) instanceof JSONObject) {
        User user = new User();
        user.setId(jo.getJSONObject(USER).getLong(ID));
        user.setFull_name(jo.getJSONObject(USER).getString(FULL_NAME));
        user.setProfile_picture_url(jo.getJSONObject(USER).getString(PROFILE_PICTURE_URL));
        user.setUsername(jo.getJSONObject(USER).getString(USERNAME));
        if (jo.getJSONObject(USER).has("verified_status"))
          user.setVerified_status(jo.getJSONObject(USER).optInt("verified_status", 0));
        reply.setUser(user);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return reply;
  }
}
