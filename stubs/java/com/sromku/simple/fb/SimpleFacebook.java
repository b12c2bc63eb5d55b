/*
 * Stand-in for simple-fb's SimpleFacebook, a Facebook sign-in service that no registry serves.
 * It signs in at once as a local account, with no network and no other screen; every permission
 * asked for is granted and the profile is the local account's, so the caller's code after the
 * sign-in runs.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;

public class SimpleFacebook {

    /** The local account's open session. */
    public class Session {

        public boolean isPermissionGranted(String permission) {
            return true;
        }

        public String getAccessToken() {
            return "local-token";
        }

        public void closeAndClearTokenInformation() {
            session = null;
        }
    }

    private static SimpleFacebook instance;
    private Session session;

    /**
     * The activity is ignored, while the library's getInstance keeps it.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
    }

    /** No other screen is opened, so no result comes back here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    public void login(OnLoginListener listener) {
        session = new Session();
        listener.onLogin();
    }

    public void logout(OnLogoutListener listener) {
        session = null;
        listener.onLogout();
    }

    public void requestNewPermissions(Permission[] permissions, boolean publish, OnNewPermissionsListener listener) {
        listener.onSuccess(session.getAccessToken(), new ArrayList<Permission>());
    }

    public void getProfile(OnProfileListener listener) {
        listener.onComplete(new Profile("1", "Local User"));
    }
}
