/*
 * Builds the whole multipart body once in the constructor and keeps it as an Apache HttpEntity.
 * Volley later asks for the content type and the body bytes, and both come from that one entity.
 * The package-private constructor takes a content type for each file, while the public one labels
 * both files image/jpeg. The response is read as text in the charset named by its headers, parsed
 * into one JSONObject and handed to the listener on delivery.
 */
package com.fennera.tsu.webservice.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request with a multipart/form-data body: every map entry as a UTF-8 text part (null values
 * are left out) and up to two image files, each under its own part name and labelled image/jpeg.
 * The response is parsed as a JSON object.
 */
public class MultiPartRequestFiles extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    /**
     * Holds the parts and the boundary, and getBody writes its bytes out again from it on every
     * call.
     */
    private final HttpEntity mEntity;

    public MultiPartRequestFiles(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
                                 File file1, File file2, String name1, String name2, Map<String, String> params) {
        this(url, errorListener, listener, file1, file2, name1, name2, ContentType.create("image/jpeg"), ContentType.create("image/jpeg"), params);
    }

    MultiPartRequestFiles(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
                          File file1, File file2, String name1, String name2, ContentType type1, ContentType type2,
                          Map<String, String> params) {
        // Always a POST; network and parse errors reach errorListener through Volley's base
        // Request.
        super(Method.POST, url, errorListener);
        mListener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // params must not be null; an empty map gives a body with only the file parts, or with no
        // parts at all.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
            }
        }
        // A null file skips its part. The part's file name is the local file's name, and the file
        // is read when the body is written, not here.
        if (file1 != null) {
            builder.addBinaryBody(name1, file1, type1, file1.getName());
        }
        if (file2 != null) {
            builder.addBinaryBody(name2, file2, type2, file2.getName());
        }
        // Built once, so the boundary in the content type is the one in the body.
        mEntity = builder.build();
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type header in place of its default form encoding.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole body, files included, is copied into memory as one byte array, because Volley
        // sends the bytes from getBody as they are.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            // A failed write, such as an unreadable file, is only printed; the bytes written up to
            // that point are still returned and sent.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in the response's Content-Type, or UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A body that is not one JSON object, such as an array or empty text, throws
            // JSONException and ends as a ParseError.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this only for successful parses, on the main thread by default; mListener
        // must not be null.
        mListener.onResponse(response);
    }
}
