/*
 * Tagged event carrying one Membership payload alongside a group id, which is set once and read
 * back through getIdGroup.
 */
package com.fennera.tsu.cookie.event;

import com.fennera.tsu.api.model.Membership;

public class MembershipEvent extends CookieEvent<Membership>
{
	private final long idGroup;
	
	public MembershipEvent(Membership cookie, String tag, long idGroup)
	{
		super(cookie, tag);
		this.idGroup = idGroup;
	}

	public long getIdGroup()
	{
		return idGroup;
	}
}
