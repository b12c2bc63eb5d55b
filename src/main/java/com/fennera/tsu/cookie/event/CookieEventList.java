/*
 * Specializes the tagged payload event for list payloads, adding a ListCookieBuilder.Action that
 * travels with the list and tag, all fixed at construction.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.cookie.ListCookieBuilder;

import java.util.List;

public class CookieEventList<T> extends CookieEvent<List<T>>
{
	private final ListCookieBuilder.Action action;
	
	public CookieEventList(List<T> cookie, ListCookieBuilder.Action action, String tag)
	{
		super(cookie, tag);
		this.action = action;
	}
	
	public ListCookieBuilder.Action getAction()
	{
		return action;
	}
}
