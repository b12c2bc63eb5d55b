/*
 * Holds one feed post as a flat set of fields behind accessors, with no logic of its own. Nothing
 * is validated or derived, so each getter returns exactly what the last setter stored. Numbers and
 * flags read 0 and false, and references read null, until they are set, so readers must treat
 * those values as not given. Nested users, location, link preview, comments, beacons and actions
 * are kept by reference: a list passed to a setter is the same object the caller still holds.
 */
package com.fennera.tsu.dao;

import java.io.Serializable;
import java.util.List;

/**
 * A post of a feed, as FeedItemWrapper parses it. The field names follow the JSON keys. Ads carry
 * beacons, actions and a show limit; a shared post carries its original author and timestamp.
 * Cached as JSON by the cookies, so every field is plain data.
 */
public class FeedItem extends Shrinkable implements Serializable {

    /**
     * A primitive long compared by value; the profile screen matches a tapped grid cell to its
     * post by this id.
     */
    private long id;
    private long user_id;
    private long recipient_id;
    /**
     * This item's own time. NewProfileRecyclerFragment sends the last post's value as
     * "until=<timestamp>" to fetch the next older page, so the posts must arrive newest first for
     * paging to work.
     */
    private long timestamp;
    /**
     * For a share, this holds the shared post's own time, next to originalUser; otherwise it stays
     * 0 unless set.
     */
    private long original_timestamp;
    /**
     * Has a setter but no getter, so code outside this class cannot read it back.
     */
    private long timestampSponsored;
    private String created_at;
    private String title;
    private String content;
    /**
     * Raw text, so whoever reads it parses the JSON array itself and must handle null when the
     * post had no mentions.
     */
    private String mentions;
    /**
     * A plain int code with no range check; any value the parser passes is stored.
     */
    private int privacy;
    private int action;
    private int like_count;
    private int share_count;
    private int comment_count;
    private boolean has_liked;
    private boolean has_shared;
    /**
     * The has_* flags are independent booleans, so more than one can be true at once; nothing here
     * ties them to the URL fields below.
     */
    private boolean has_picture;
    private boolean has_video;
    private boolean has_gif;
    private boolean has_link;
    private boolean is_share;
    private boolean is_feed;
    private boolean is_diary;
    private boolean is_hash;
    private String tag_one;
    private long groupId;
    private String groupName;
    private String provider;
    private String youtube_id;
    private String picture_url;
    /**
     * Width and height stay strings as received, so a caller that sizes an image must parse them
     * and handle null or non-numeric text.
     */
    private String picture_width;
    private String picture_height;
    /**
     * Two media URLs are kept side by side, and no code here relates them; each is only what its
     * setter stored.
     */
    private String mediaUrl;
    private String mediaOriginalUrl;
    private boolean follow_original_user;
    /**
     * The author of this item. For a share, originalUser names the shared post's author and
     * recipient names the wall owner; each is null until set.
     */
    private User user;
    private User originalUser;
    private User recipient;
    private Location location;
    private LinkPreview linkPreview;
    /**
     * Stored by reference, so adding to the list returned by getComments changes this post's
     * comments directly.
     */
    private List<Comment> comments;
    // Ad fields
    private boolean is_sponsored;
    private boolean is_inmobi;
    private boolean is_external_ad;
    private boolean disable_comments;
    /**
     * A primitive, so a post that was never given an ad id reads 0, which the getter's comment
     * relies on.
     */
    private long ad_id;
    private String cta;
    private String start_date;
    private String end_date;
    /**
     * A plain int with no lower bound here, so any count the parser passes, including 0 or a
     * negative one, is kept as is.
     */
    private int max_show;
    /**
     * A list of URL strings held by reference; it stays null, not empty, for a post that is not an
     * ad unless a setter stores one.
     */
    private List<String> beacons;
    private List<Action> actions;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getUser_id() { return user_id; }
    public void setUser_id(long user_id) { this.user_id = user_id; }

    public long getRecipient_id() { return recipient_id; }
    public void setRecipient_id(long recipient_id) { this.recipient_id = recipient_id; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public long getOriginal_timestamp() { return original_timestamp; }
    public void setOriginal_timestamp(long original_timestamp) { this.original_timestamp = original_timestamp; }

    public void setTimestampSponsored(long timestampSponsored) { this.timestampSponsored = timestampSponsored; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    /** The mentions as the text of a JSON array. */
    public String getMentions() { return mentions; }
    public void setMentions(String mentions) { this.mentions = mentions; }

    /** 0 is public. */
    public int getPrivacy() { return privacy; }
    public void setPrivacy(int privacy) { this.privacy = privacy; }

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }

    public int getLike_count() { return like_count; }
    public void setLike_count(int like_count) { this.like_count = like_count; }

    public int getShare_count() { return share_count; }
    public void setShare_count(int share_count) { this.share_count = share_count; }

    public int getComment_count() { return comment_count; }
    public void setComment_count(int comment_count) { this.comment_count = comment_count; }

    /**
     * The boolean getters use the get prefix and the field's underscore name instead of is, so
     * code that expects isHasLiked-style names will not find them.
     */
    public boolean getHas_liked() { return has_liked; }
    public void setHas_liked(boolean has_liked) { this.has_liked = has_liked; }

    public boolean getHas_shared() { return has_shared; }
    public void setHas_shared(boolean has_shared) { this.has_shared = has_shared; }

    public boolean getHas_picture() { return has_picture; }
    public void setHas_picture(boolean has_picture) { this.has_picture = has_picture; }

    public boolean getHas_video() { return has_video; }
    public void setHas_video(boolean has_video) { this.has_video = has_video; }

    public boolean getHas_gif() { return has_gif; }
    public void setHas_gif(boolean has_gif) { this.has_gif = has_gif; }

    public boolean getHas_link() { return has_link; }
    public void setHas_link(boolean has_link) { this.has_link = has_link; }

    public void setIs_share(boolean is_share) { this.is_share = is_share; }

    public void setIs_feed(boolean is_feed) { this.is_feed = is_feed; }

    public void setIs_diary(boolean is_diary) { this.is_diary = is_diary; }

    public void setIs_hash(boolean is_hash) { this.is_hash = is_hash; }

    public void setTag_one(String tag_one) { this.tag_one = tag_one; }

    /** 0 when the post is not in a group. */
    public long getGroupId() { return groupId; }
    public void setGroupId(long groupId) { this.groupId = groupId; }

    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }

    public void setProvider(String provider) { this.provider = provider; }

    public String getYoutube_id() { return youtube_id; }
    public void setYoutube_id(String youtube_id) { this.youtube_id = youtube_id; }

    public String getPicture_url() { return picture_url; }
    public void setPicture_url(String picture_url) { this.picture_url = picture_url; }

    public String getPicture_width() { return picture_width; }
    public void setPicture_width(String picture_width) { this.picture_width = picture_width; }

    public String getPicture_height() { return picture_height; }
    public void setPicture_height(String picture_height) { this.picture_height = picture_height; }

    public String getMediaUrl() { return mediaUrl; }
    public void setMediaUrl(String mediaUrl) { this.mediaUrl = mediaUrl; }

    public String getMediaOriginalUrl() { return mediaOriginalUrl; }
    public void setMediaOriginalUrl(String mediaOriginalUrl) { this.mediaOriginalUrl = mediaOriginalUrl; }

    public boolean isFollow_original_user() { return follow_original_user; }
    public void setFollow_original_user(boolean follow_original_user) { this.follow_original_user = follow_original_user; }

    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }

    /** The author of the shared post, or null when this is not a share. */
    public User getOriginalUser() { return originalUser; }
    public void setOriginalUser(User originalUser) { this.originalUser = originalUser; }

    public User getRecipient() { return recipient; }
    public void setRecipient(User recipient) { this.recipient = recipient; }

    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }

    public LinkPreview getLinkPreview() { return linkPreview; }
    public void setLinkPreview(LinkPreview linkPreview) { this.linkPreview = linkPreview; }

    public List<Comment> getComments() { return comments; }
    public void setComments(List<Comment> comments) { this.comments = comments; }

    public boolean getIs_sponsored() { return is_sponsored; }
    public void setIs_sponsored(boolean is_sponsored) { this.is_sponsored = is_sponsored; }

    public void setIs_inmobi(boolean is_inmobi) { this.is_inmobi = is_inmobi; }

    /**
     * Unlike the other flags, this getter is named after the field itself.
     */
    public boolean is_external_ad() { return is_external_ad; }
    public void setIs_external_ad(boolean is_external_ad) { this.is_external_ad = is_external_ad; }

    public boolean getDisable_comments() { return disable_comments; }
    public void setDisable_comments(boolean disable_comments) { this.disable_comments = disable_comments; }

    /** 0 when the post is not an ad. */
    public long getAd_id() { return ad_id; }
    public void setAd_id(long ad_id) { this.ad_id = ad_id; }

    /** The ad's call to action; nothing sets it, so it stays null. */
    public String getCta() { return cta; }

    public void setStart_date(String start_date) { this.start_date = start_date; }

    public void setEnd_date(String end_date) { this.end_date = end_date; }

    /** How many more times the ad's beacons fire. */
    public int getMax_show() { return max_show; }
    public void setMax_show(int max_show) { this.max_show = max_show; }

    public List<String> getBeacons() { return beacons; }
    public void setBeacons(List<String> beacons) { this.beacons = beacons; }

    /**
     * Held by reference like beacons, and null until setActions is called.
     */
    public List<Action> getActions() { return actions; }
    public void setActions(List<Action> actions) { this.actions = actions; }
}
