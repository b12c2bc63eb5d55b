/*
 * Tagged event whose payload is a single Membership, also carrying the group id passed at
 * construction and returned by getIdGroup.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.api.model.Membership;

public class CreatedMembershipEvent extends CookieEvent<Membership>
{
	private final long idGroup;
	
	public CreatedMembershipEvent(Membership cookie, String tag, long idGroup)
	{
		super(cookie, tag);
		this.idGroup = idGroup;
	}

	public long getIdGroup()
	{
		return idGroup;
	}
}
