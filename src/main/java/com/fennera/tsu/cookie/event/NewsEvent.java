/*
 * List event whose payload is a list of FeedItem, carrying the action and tag and nothing more.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.cookie.ListCookieBuilder;
import com.fennera.tsu.dao.FeedItem;

import java.util.List;

public class NewsEvent extends CookieEventList<FeedItem>
{
	public NewsEvent(List<FeedItem> cookie, ListCookieBuilder.Action action, String tag)
	{
		super(cookie, action, tag);
	}
}
