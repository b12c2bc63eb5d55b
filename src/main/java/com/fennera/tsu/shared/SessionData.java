/*
 * Keeps one session object per application context, reading and writing preference values straight
 * through SharedPreferences and holding the screen-to-screen state in plain fields. Writes use
 * apply, so a value is visible to readers at once while the disk write happens later. The
 * in-memory fields are never persisted and start as null in each new instance. logout clears both
 * kinds of state together.
 */
package com.fennera.tsu.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fennera.tsu.App;
import com.fennera.tsu.activities.start.LoginActivity;
import com.fennera.tsu.dao.User;
import com.fennera.tsu.webservice.TSUServerRequest;

import org.json.JSONObject;

/**
 * The signed-in user's session: String, long and int values kept in the "session" preferences
 * (token, id, names, settings...), plus the screen-to-screen state that lives only in memory (the
 * url for WebViewActivity, the open conversation, the location picked for a post). A missing
 * String reads as "", a missing number as 0.
 */
public class SessionData {
    /**
     * Replaced whenever getInstance is called with a different application context.
     */
    private static SessionData sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private String mCurrentUrl;
    private User mCurrentMessage;
    private JSONObject mCurrentLocation;

    private SessionData(Context context) {
        mContext = context;
        // Every session key lives in this private file, so clearing it in logout forgets them all.
        mPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * One instance for the application; a new application object (a new process) gets a new one.
     */
    public static synchronized SessionData getInstance(Context context) {
        // Only the application context is kept, so the instance never holds on to an Activity.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SessionData(app);
        }
        return sInstance;
    }

    public String getPreference(String key) {
        // Reading a key with a getter of another type than it was stored with throws
        // ClassCastException.
        return mPreferences.getString(key, "");
    }

    public long getLongPreference(String key) {
        return mPreferences.getLong(key, 0);
    }

    public int getIntPreference(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setPreference(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void setPreference(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void setPreference(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String url) {
        mCurrentUrl = url;
    }

    public User getCurrentMessage() {
        return mCurrentMessage;
    }

    public void setCurrentMessage(User user) {
        mCurrentMessage = user;
    }

    public JSONObject getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(JSONObject location) {
        mCurrentLocation = location;
    }

    /**
     * Signs out on the server (its answer is not awaited), forgets every stored value and the
     * cached user data, and opens the login screen as a new task, so no signed-in screen stays
     * behind it.
     */
    public void logout(Context context) {
        // Null callbacks: nothing waits for or reacts to the server's answer.
        TSUServerRequest.requestLogout(context, null, null);
        mPreferences.edit().clear().apply();
        mCurrentUrl = null;
        mCurrentMessage = null;
        mCurrentLocation = null;
        ((App) mContext).getCookieFactory().clean();
        // NEW_TASK lets a non-Activity context start the screen; CLEAR_TASK removes the screens
        // already in that task.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
