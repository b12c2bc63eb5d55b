/*
 * Tagged event carrying one FeedItem payload and a long id set at construction.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.dao.FeedItem;

public class ItemEvent extends CookieEvent<FeedItem> {
	private final long id;
	
	public ItemEvent(FeedItem cookie, String tag, long id) {
		super(cookie, tag);
		this.id = id;
	}

}
