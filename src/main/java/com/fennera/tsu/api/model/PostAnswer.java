/*
 * The value of hasNextPage is true only for a positive nextPage, so 0, -1 and any other negative
 * value all end paging. feedItems stays null until it is set.
 */
package com.fennera.tsu.api.model;

import com.fennera.tsu.dao.FeedItem;

import java.util.List;

/**
 * One page of group posts and the "until" value of the next page (0 or -1 when there is none).
 */
public class PostAnswer {

    private List<FeedItem> feedItems;
    private long nextPage;

    public List<FeedItem> getFeedItems() { return feedItems; }
    public void setFeedItems(List<FeedItem> feedItems) { this.feedItems = feedItems; }

    public long getNextPage() { return nextPage; }
    public void setNextPage(long nextPage) { this.nextPage = nextPage; }

    public boolean hasNextPage() { return nextPage > 0; }
}
