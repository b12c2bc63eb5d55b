/*
 * List event whose payload is a list of Group, carrying only the inherited action and tag
 * alongside it.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.cookie.ListCookieBuilder;

import java.util.List;

public class SuggestedGroupsEvent extends CookieEventList<Group> {

	public SuggestedGroupsEvent(List<Group> cookie, ListCookieBuilder.Action action, String tag) {
		super(cookie, action, tag);
	}

}
