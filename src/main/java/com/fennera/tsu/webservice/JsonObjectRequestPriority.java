/*
 * Adds a settable priority to Volley's JsonObjectRequest; each constructor only passes its
 * arguments on to the matching JsonObjectRequest constructor. Volley's queue reads getPriority
 * when it orders the requests waiting to be sent, so the value stored here decides a request's
 * place among them.
 */
package com.fennera.tsu.webservice;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JsonObjectRequest whose queue priority can be set (NORMAL until then); feed requests are sent
 * as IMMEDIATE.
 */
public class JsonObjectRequestPriority extends JsonObjectRequest {
    /**
     * Starts as NORMAL, the same priority Volley's base Request reports.
     */
    private Priority mPriority = Priority.NORMAL;

    public JsonObjectRequestPriority(String url, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * A null body makes a GET, any other a POST.
     */
    public JsonObjectRequestPriority(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public JsonObjectRequestPriority(int method, String url, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public JsonObjectRequestPriority(int method, String url, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Set this before adding the request to the queue: the queue orders waiting requests as they
     * are inserted, so a later change may not move a request that is already waiting.
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }
}
