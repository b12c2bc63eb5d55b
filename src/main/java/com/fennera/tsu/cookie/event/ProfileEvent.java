/*
 * List event of FeedItem payloads tied to a user id, which is passed as the final constructor
 * argument and read with getIdUser.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.cookie.ListCookieBuilder;
import com.fennera.tsu.dao.FeedItem;

import java.util.List;

public class ProfileEvent extends CookieEventList<FeedItem> {
	private final long idUser;
	
	public ProfileEvent(List<FeedItem> cookie,ListCookieBuilder.Action action,String tag, long idUser) {
		super(cookie,action,tag);
		this.idUser = idUser;
	}

	public long getIdUser() {
		return idUser;
	}

}
