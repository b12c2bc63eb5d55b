/*
 * List event of FeedItem payloads tied to one group id; the constructor's final long argument is
 * the value stored and returned by getGroupId.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.cookie.ListCookieBuilder;
import com.fennera.tsu.dao.FeedItem;

import java.util.List;

public class PostForGroupEvent extends CookieEventList<FeedItem> {
	private final long groupId;
	
	public PostForGroupEvent(List<FeedItem> cookie,ListCookieBuilder.Action action,String tag, long idUser) {
		super(cookie,action,tag);
		this.groupId = idUser;
	}

	public long getGroupId() {
		return groupId;
	}

}
