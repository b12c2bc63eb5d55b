/*
 * This is a plain holder. Its id is a String, unlike the numeric ids of the other models, and
 * status is free text. The post is a dao.FeedItem. Both timestamps are longs that stay 0 until
 * they are set.
 */
package com.fennera.tsu.api.model;

import com.fennera.tsu.dao.FeedItem;

/**
 * A video stream ("reel") that new video parts can be added to, with the post that shows it.
 */
public class Reel {

    private String id;
    private int nbParts;
    private long createdAt;
    private long updatedAt;
    private String thumbnail;
    private String status;
    private FeedItem post;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public int getNbParts() { return nbParts; }
    public void setNbParts(int nbParts) { this.nbParts = nbParts; }

    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public FeedItem getPost() { return post; }
    public void setPost(FeedItem post) { this.post = post; }
}
