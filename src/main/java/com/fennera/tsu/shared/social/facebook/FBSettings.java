package com.fennera.tsu.shared.social.facebook;

import com.sromku.simple.fb.Permission;

/**
 * Facebook settings used by the app.
 */
public abstract class FBSettings
{

	/** Permissions requested at Facebook login. */
	public static Permission[] PERMISSIONS = new Permission[] {
			Permission.PUBLIC_PROFILE, Permission.USER_ABOUT_ME,
			Permission.PUBLISH_ACTION, 
			Permission.USER_FRIENDS };

}
