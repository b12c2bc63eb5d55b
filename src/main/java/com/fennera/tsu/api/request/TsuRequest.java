/*
 * Extends Volley's JSON object request so that a call sends either a JSON body or, when files are
 * attached or form data is forced, a multipart form built from the files and the flattened JSON
 * fields. Responses are parsed leniently into a JSONObject, then turned into a model by the
 * ModelBuilder before they reach the success listener. Every failure, including a 200 reply that
 * carries an error message, reaches the error listener as a TsuError with a readable message. The
 * in-all-cases callback runs after either outcome.
 */
package com.fennera.tsu.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fennera.tsu.api.builder.ModelBuilder;
import com.fennera.tsu.api.param.BinaryParam;
import com.fennera.tsu.api.utils.JSONUtils;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TsuRequest<T> extends JsonObjectRequest {
    private final ModelBuilder<T> mModelBuilder;
    private final Response.Listener<T> mSuccessListener;
    private final Response.ErrorListener mErrorListener;
    private final Runnable mInAllCasesListener;
    private final String mNoNetworkMessage;
    private final String mInternalErrorMessage;
    private final List<BinaryParam> mBinaryParams;
    private final MultipartEntityBuilder mEntity;
    private final String mRequestBody;
    private HttpEntity mHttpEntity;

    public TsuRequest(int method, final String url, final String requestBody, final ModelBuilder<T> modelBuilder,
                      final Response.Listener<T> listener, final Response.ErrorListener errorListener,
                      final Runnable inAllCasesListener, final String noNetworkMessage, final String internalErrorMessage, final List<BinaryParam> binaryParams, boolean forceFormData) {
        // Volley's own listeners are passed as null because delivery goes through the overridden
        // deliverResponse and deliverError.
        super(method, url, requestBody, null, null);
        mRequestBody = requestBody;
        mModelBuilder = modelBuilder;
        mSuccessListener = listener;
        mErrorListener = errorListener;
        mInAllCasesListener = inAllCasesListener;
        mNoNetworkMessage = noNetworkMessage;
        mInternalErrorMessage = internalErrorMessage;
        mBinaryParams = binaryParams;
        // Since && binds tighter than ||, the multipart form is used when there is at least one
        // binary param or when forceFormData is set.
        if(mBinaryParams != null && !mBinaryParams.isEmpty() || forceFormData) {
            mEntity = MultipartEntityBuilder.create();
            mEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            buildMultipartEntity();
        } else {
            mEntity = null;
        }
        // Timeout of UPLOAD_TIMEOUT ms (two minutes) with UPLOAD_RETRY (zero) retries, so a slow
        // upload is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(TSUServerRequest.UPLOAD_TIMEOUT, TSUServerRequest.UPLOAD_RETRY, 0));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns a fresh map holding only the Accept header, replacing whatever headers the
        // parent would supply.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // mHttpEntity is assigned only inside getBody, so for multipart requests this relies on
        // getBody having run first. Reading it from the built entity keeps the boundary in the
        // header matching the one written into the body.
        return mEntity == null ? super.getBodyContentType() : mHttpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        byte[] data;
        if(mEntity == null) {
            data = super.getBody();
        } else {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The entity is rebuilt on each call. On an IOException the error is delivered,
                // and whatever bytes were written so far are still returned.
                mHttpEntity = mEntity.build();
                mHttpEntity.writeTo(bos);
            } catch (IOException e) {
                deliverError(new VolleyError(e));
            }
            data = bos.toByteArray();
        }
        return data;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> res;
        try {
            // Decodes with the charset named in the response headers, falling back to UTF-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            // An empty body counts as success with an empty JSON object, so deliverResponse always
            // receives an object from this path.
            if (jsonString.isEmpty()) {
                res = Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                JSONObject jsonObject;
                // A top-level array is wrapped under the "data" key
                if(jsonString.startsWith("[")) {
                    jsonObject = new JSONObject();
                    jsonObject.put("data", new JSONArray(jsonString));
                } else {
                    jsonObject = new JSONObject(jsonString);
                }
                res = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures both become a ParseError, which Volley then hands to
            // deliverError.
            res = Response.error(new ParseError(e));
        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        // A successful HTTP reply whose body has an error key and a non-empty message is still
        // treated as a failure, and the server's message is shown to the user.
        if(jsonObject.has("error") && jsonObject.has("message") && JSONUtils.isStringNotNullOrEmpty(jsonObject, "message")) {
            notifyError(new TsuError(new VolleyError("Error in 200 code"), jsonObject.optString("message")));
        } else {
            notifySuccess(jsonObject);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        // A missing connection gets the fixed no-network text. Every other error starts from the
        // internal-error text, which the server's own wording may replace.
        if(volleyError instanceof NoConnectionError) {
            notifyError(new TsuError(volleyError, mNoNetworkMessage));
        } else {
            String message = mInternalErrorMessage;
            if(volleyError != null) {
                // With no network response, no body, or a body that is not JSON, the exception is
                // swallowed below and the internal-error text is kept.
                try {
                    final JSONObject jsonObject = new JSONObject(new String(volleyError.networkResponse.data, "utf-8"));
                    if(jsonObject.has("error") && jsonObject.has("message") && JSONUtils.isStringNotNullOrEmpty(jsonObject, "message")) {
                        message = jsonObject.optString("message");
                    }
                    // An errors array overrides any single message, and its entries are joined
                    // with line breaks: Name taken and Too short become those two lines. An empty
                    // array gives an empty message.
                    if(jsonObject.has("errors")) {
                        message = "";
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            message += jsonArray.getString(i);
                            if (i + 1 < jsonArray.length()) {
                                message += "\n";
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            notifyError(new TsuError(volleyError, message));
        }
    }

    /**
     * The model is built only when a success listener exists. The in-all-cases callback runs
     * afterwards either way.
     */
    private final void notifySuccess(final JSONObject jsonObject) {
        if(mSuccessListener != null) {
            mSuccessListener.onResponse(mModelBuilder.build(jsonObject));
        }
        if(mInAllCasesListener != null) {
            mInAllCasesListener.run();
        }
    }

    /**
     * Mirrors notifySuccess: the error listener runs first, then the in-all-cases callback.
     */
    private final void notifyError(final TsuError error) {
        if(mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
        if(mInAllCasesListener != null) {
            mInAllCasesListener.run();
        }
    }

    /**
     * Adds each file as a binary part named after its param and carrying the file's own name. It
     * then flattens the JSON body one level into text parts, so {"user":{"name":"a"},"id":"7"}
     * becomes user[name]=a and id=7.
     */
    private void buildMultipartEntity() {
        for(final BinaryParam binaryParam : mBinaryParams) {
            mEntity.addBinaryBody(binaryParam.getName(), binaryParam.getFile(), binaryParam.getContentType(), binaryParam.getFile().getName());
        }
        // Only a non-empty body is flattened. If it does not parse as a JSON object, the form
        // holds just the file parts.
        if(mRequestBody != null && !mRequestBody.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(mRequestBody);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        // getJSONObject throws when the value is not an object, so the catch below
                        // adds that value as a plain field instead.
                        JSONObject nested = jsonObject.getJSONObject(key);
                        Iterator<String> nestedKeys = nested.keys();
                        while (nestedKeys.hasNext()) {
                            String nestedKey = nestedKeys.next();
                            mEntity.addTextBody(key + "[" + nestedKey + "]", nested.getString(nestedKey), ContentType.create("text/plain", MIME.UTF8_CHARSET));
                        }
                    }
                    catch (JSONException e) {
                        mEntity.addTextBody(key, jsonObject.getString(key), ContentType.create("text/plain", MIME.UTF8_CHARSET));
                    }
                }
            } catch (JSONException e) {

            }
        }
    }
}
