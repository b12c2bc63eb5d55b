/*
 * Fixes the part names and file types of MultiPartRequestFiles for posts; building the body and
 * parsing the response are left to the parent class.
 */
package com.fennera.tsu.webservice.utils;

import com.android.volley.Response;

import java.io.File;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.json.JSONObject;

/**
 * Multipart POST of a post or a form: the map entries as text parts plus an optional "picture"
 * (image/jpeg) and "gif" (image/gif) file.
 */
public class MultiPartRequest extends MultiPartRequestFiles {

    public MultiPartRequest(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
                            File picture, File gif, Map<String, String> params) {
        // Unlike the parent's public constructor, which labels both files image/jpeg, this labels
        // the second file image/gif.
        super(url, errorListener, listener, picture, gif, "picture", "gif",
                ContentType.create("image/jpeg"), ContentType.create("image/gif"), params);
    }
}
