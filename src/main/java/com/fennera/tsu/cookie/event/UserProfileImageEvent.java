/*
 * Tagged event whose payload is a single plain String value.
 */
package com.fennera.tsu.cookie.event;

public class UserProfileImageEvent extends CookieEvent<String> {

	public UserProfileImageEvent(String cookie, String tag) {
		super(cookie, tag);
	}

}
