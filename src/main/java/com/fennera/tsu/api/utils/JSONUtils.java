package com.fennera.tsu.api.utils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * @param jsonObject to be parsed
     * @param key name of the attribute
     * @return true if it contains the attribute with a value that is neither null nor the string "null", false otherwise
     */
    public static boolean isStringNotNullOrEmpty(JSONObject jsonObject, String key) {
        // optString returns an empty string rather than null for a missing key, so the null check
        // never fails; an empty value passes this test and counts as not null.
        return jsonObject.has(key) && jsonObject.optString(key) != null
                && !jsonObject.optString(key).equalsIgnoreCase("null");
    }

    /**
     * @param jsonObject to be parsed
     * @param key name of the attribute
     * @return true if it does not contain the attribute or its value is null or the string "null", false otherwise
     */
    public static boolean isStringNullOrEmpty(JSONObject jsonObject, String key) {
        // Plain negation, so an empty string value is reported as not null or empty here too.
        return !isStringNotNullOrEmpty(jsonObject, key);
    }
}
