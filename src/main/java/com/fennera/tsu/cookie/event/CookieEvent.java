/*
 * Carries a payload of any type plus a string tag, both fixed at construction.
 */
package com.fennera.tsu.cookie.event;

public class CookieEvent<T>
{
	private final T mCookie;
	private final String mTag;

	public CookieEvent(T cookie, String tag)
	{
		this.mCookie = cookie;
		this.mTag = tag;
	}

	public T getCookie()
	{
		return mCookie;
	}

	public String getTag()
	{
		return mTag;
	}
}
