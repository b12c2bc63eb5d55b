/*
 * Tagged event carrying one Group payload plus a separate group id, both fixed when constructed.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.api.model.Group;

public class GroupEvent extends CookieEvent<Group>
{
	private final long idGroup;
	
	public GroupEvent(Group cookie, String tag, long idGroup)
	{
		super(cookie, tag);
		this.idGroup = idGroup;
	}

	public long getIdGroup()
	{
		return idGroup;
	}
}
