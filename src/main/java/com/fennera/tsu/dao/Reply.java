/*
 * Holds one reply as plain fields behind accessors, with no logic: each getter returns what the
 * last setter stored.
 */
package com.fennera.tsu.dao;

import java.io.Serializable;

/**
 * A reply to a comment. Id and timestamp are boxed (callers compare them as objects) and stay null
 * until set.
 */
public class Reply extends Shrinkable implements Serializable {

    /**
     * setId takes a primitive long and autoboxes it, so getId returns null only before the first
     * setId call.
     */
    private Long id;
    private String body;
    private String created_at;
    private int like_count;
    private int reply_count;
    /**
     * Also boxed. Unboxing getTimestamp into a long before setTimestamp has been called throws a
     * NullPointerException, so callers check for null first.
     */
    private Long timestamp;
    /**
     * The post and user ids are primitives that default to 0, and they can be set but not read
     * back through this class.
     */
    private long post_id;
    private long user_id;
    private boolean has_liked;
    private String mentions;
    private User user;

    public Long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public int getLike_count() { return like_count; }
    public void setLike_count(int like_count) { this.like_count = like_count; }

    public void setReply_count(int reply_count) { this.reply_count = reply_count; }

    public Long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setPost_id(long post_id) { this.post_id = post_id; }

    public void setUser_id(long user_id) { this.user_id = user_id; }

    public boolean getHas_liked() { return has_liked; }
    public void setHas_liked(boolean has_liked) { this.has_liked = has_liked; }

    /** The mentions as the text of a JSON array. */
    public String getMentions() { return mentions; }
    public void setMentions(String mentions) { this.mentions = mentions; }

    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
}
