/*
 * Holds the data of one comment (body, creation text, like and reply counts, timestamp, post and
 * user ids, liked flag, mentions) together with an attached User, a list of replies and three
 * further state values: replies expanded, a content line and a text-extended flag. Every field is
 * filled either by a constructor or by its own setter and read back unchanged by its getter, with
 * no checks or derived values.
 */
package com.fennera.tsu.dao;

import java.io.Serializable;
import java.util.List;

public class Comment extends Shrinkable implements Serializable{
	
	/**
	 * Boxed fields start as null and stay null unless a constructor or setter fills them, so
	 * unboxing a getter such as getLike_count into an int throws when nothing was set.
	 */
	private Long id;
	private String body;
	private String created_at;
	private Integer like_count;
	private Integer reply_count;
	private Long timestamp;
	private Long post_id;
	private Long user_id;
	private Boolean has_liked;
	private String mentions;
	private Long commentsId;
	/**
	 * Primitive, unlike the other ids, so it reads 0 rather than null when never set.
	 */
	private long userToComment;
	private User user;
	private boolean repliesExpanded;
	private List<Reply> replies;
	/**
	 * Starts at -1 and keeps that value until setContentLine is called; no constructor sets it.
	 */
	private int mContentLine = -1;
    /**
     * Defaults to false; only setTextExtended changes it.
     */
    private boolean mTextExtended;


    /**
     * Leaves every reference field null and the primitives at their defaults, for example
     * userToComment at 0 and mContentLine at -1.
     */
    public Comment() {}

    public Comment(Long id) {
        this.id = id;
    }

    /**
     * Fills only the twelve data fields; user, replies, repliesExpanded, mContentLine and
     * mTextExtended keep their defaults and need their setters afterwards. The parameter order
     * puts userToComment before commentsId, the reverse of the field order, so swapped arguments
     * of these two will not be caught when their types line up.
     */
    public Comment(Long id, String body, String created_at, Integer like_count, Integer reply_count, Long timestamp, Long post_id, Long user_id, Boolean has_liked, String mentions, long userToComment, Long commentsId) {
        this.id = id;
        this.body = body;
        this.created_at = created_at;
        this.like_count = like_count;
        this.reply_count = reply_count;
        this.timestamp = timestamp;
        this.post_id = post_id;
        this.user_id = user_id;
        this.has_liked = has_liked;
        this.mentions = mentions;
        this.userToComment = userToComment;
        this.commentsId = commentsId;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
    
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

	public Integer getLike_count() {
		return like_count;
	}

	public void setLike_count(Integer like_count) {
		this.like_count = like_count;
	}

	public Integer getReply_count() {
		return reply_count;
	}

	public void setReply_count(Integer reply_count) {
		this.reply_count = reply_count;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getPost_id() {
		return post_id;
	}

	public void setPost_id(Long post_id) {
		this.post_id = post_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Boolean getHas_liked() {
		return has_liked;
	}

	public void setHas_liked(Boolean has_liked) {
		this.has_liked = has_liked;
	}

	public String getMentions() {
		return mentions;
	}

	public void setMentions(String mentions) {
		this.mentions = mentions;
	}

	public long getUserToComment() {
		return userToComment;
	}

	public void setUserToComment(long userToComment) {
		this.userToComment = userToComment;
	}

	public Long getCommentsId() {
		return commentsId;
	}

	public void setCommentsId(Long commentsId) {
		this.commentsId = commentsId;
	}
	

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isRepliesExpanded() {
		return repliesExpanded;
	}

	public void setRepliesExpanded(boolean repliesExpanded) {
		this.repliesExpanded = repliesExpanded;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes a caller makes to it show up
	 * in this comment.
	 */
	public List<Reply> getReplies() {
		return replies;
	}

	/**
	 * Keeps the given reference; later changes to that list are seen through getReplies, and null
	 * is stored as is.
	 */
	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

    public void setContentLine(int contentLine) {
        this.mContentLine = contentLine;
    }

    public void setTextExtended(boolean textExtended) {
        this.mTextExtended = textExtended;
    }

    public int getContentLine() {
        return mContentLine;
    }

    public boolean isTextExtended() {
        return mTextExtended;
    }
}
