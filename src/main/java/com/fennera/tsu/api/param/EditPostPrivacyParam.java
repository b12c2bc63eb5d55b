/*
 * Holds a post id and a privacy level, both read through getters. toJson returns null, so no JSON
 * body is built from them.
 */
package com.fennera.tsu.api.param;

import org.json.JSONObject;

public class EditPostPrivacyParam extends Param<JSONObject> {

    /**
     * Named values for privacy(): 0 means everyone and 1 means friends only.
     */
    public static final int PRIVACY_EVERYONE = 0;
    public static final int PRIVACY_FRIENDS_ONLY = 1;

    private long id;
    private int privacy;

    public EditPostPrivacyParam id(long id) {
        this.id = id;
        return this;
    }

    public EditPostPrivacyParam privacy(int privacy) {
        this.privacy = privacy;
        return this;
    }

    public long getId() {
        return id;
    }

    public int getPrivacy() {
        return privacy;
    }

    @Override
    public String toJson() {
        return null;
    }

}
