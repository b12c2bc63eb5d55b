/*
 * Volley POST request that uploads form fields and an optional file as a multipart body, and
 * returns the reply as a JSONObject. The constructor fills a MultipartEntityBuilder. getBody then
 * builds the entity and serializes it, and getBodyContentType reads the content type, boundary
 * included, from that built entity, so it only works after getBody has run. Parsed JSON goes to
 * the success listener and parse failures go to the error listener.
 */
package com.fennera.tsu.webservice.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request that sends the given properties as text parts and an
 * optional file part as multipart form data, and parses a JSON response.
 */
@SuppressWarnings("deprecation")
public class MultiPartFormDataRequest extends Request<JSONObject> {
	/**
	 * With 0 retries and a timeout of 1000 * 120 = 120000 ms, an upload gets a single attempt that
	 * may last up to two minutes.
	 */
	protected static final int MAX_RETRIES = 0;
    protected static final int TIMEOUT_MS = 1000 * 120;
    protected static final float BACKOFF_MULT = 1f;
    private final MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    private HttpEntity httpentity;
    Response.Listener<JSONObject> listener;

    public MultiPartFormDataRequest(String url, Properties requestProperties, String filePartName, File file, Response.Listener<JSONObject> listener, Response.ErrorListener errorlistener) {
            super(Method.POST, url, errorlistener);
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
            this.listener = listener;
            // Each key is cast to String, so the Properties must hold only String keys. Every pair
            // becomes a text/plain part in UTF-8.
            for(Enumeration<?> enumKey = requestProperties.keys(); enumKey.hasMoreElements(); )
            {
                String key = (String)enumKey.nextElement();
                String val = requestProperties.getProperty(key);
                this.entity.addTextBody(key, val, ContentType.create("text/plain", MIME.UTF8_CHARSET));
            }

            // Without a file, the body holds only text parts and filePartName is not used.
            if(file != null)
                    this.entity.addPart(filePartName, new FileBody(file));
    }

    // httpentity is built in getBody()
    @Override
    public String getBodyContentType()
    {
            if(this.entity == null)
                    return super.getBodyContentType();

            // The content type carries the multipart boundary of the last built entity, so it
            // matches the bytes getBody produced. Before any getBody call, httpentity is still
            // null.
            return this.httpentity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
            if(this.entity == null)
                    return super.getBody();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try
            {
                    // A new entity is built on every call, so the serialized bytes and the stored
                    // httpentity always come from the same build.
                    this.httpentity = this.entity.build();
                    this.httpentity.writeTo(bos);
            }
            catch (IOException e)
            {
                    throw new AuthFailureError("Unable to write multipart body", e);
            }

            // If the write fails, the request fails with an error instead of sending a partial body.
            return bos.toByteArray();
    }

    
    @Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject>parsed;
		try {
            // The bytes are decoded with the charset named in the response headers before parsing.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Only a JSON object succeeds: a body such as [] or plain text throws JSONException
            // and is reported as a ParseError.
            parsed=Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		} catch (JSONException je) {
			parsed = Response.error(new ParseError(je));
		}
		return parsed;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this only after a successful parse, and the JSONObject is passed on to the
		// success listener.
		listener.onResponse(response);		
	}

}
