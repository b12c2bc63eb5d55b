/*
 * Carries a post id plus new content and optional mentioned user ids. toJson sends the content
 * and, when present, a mentions array. The id stays out of the body and is read through getId.
 */
package com.fennera.tsu.api.param;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPostParam extends Param<JSONObject> {

    private long id;
    private String content;
    private String[] mentions;

    public EditPostParam id(long id) {
        this.id = id;
        return this;
    }

    public EditPostParam content(String content) {
        this.content = content;
        return this;
    }

    /**
     * Because this takes varargs, mentions() with no arguments stores an empty array, which toJson
     * then skips.
     */
    public EditPostParam mentions(String... mentionedUserIds) {
        this.mentions = mentionedUserIds;
        return this;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String[] getMentions() {
        return mentions;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            // For example, mentions("3","9") adds "mentions":["3","9"]; null or an empty array
            // leaves the key out.
            if (mentions != null && mentions.length > 0) {
                JSONArray mentionsArray = new JSONArray(Arrays.asList(mentions));
                json.put("mentions", mentionsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
