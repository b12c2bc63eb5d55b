/*
 * List event for Membership payloads that adds no state beyond the list, action and tag held by
 * CookieEventList.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.cookie.ListCookieBuilder;

import java.util.List;

public class MembershipsEvent extends CookieEventList<Membership>
{

	public MembershipsEvent(List<Membership> cookie, ListCookieBuilder.Action action,
			String tag)
	{
		super(cookie, action, tag);
	}

}
