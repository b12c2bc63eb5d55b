/*
 * Volley PUT request that sends a file's raw bytes as the body, ignores the response body and
 * notifies the success listener with null.
 */
package com.fennera.tsu.webservice.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public class UploadFileRequest extends Request<Object> {
	private final Response.Listener<Object> successListener;
	private final File file;

	public UploadFileRequest(String url, File file,
			Response.Listener<Object> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.PUT, url, errorListener);

		this.file = file;
		this.successListener = listener;
	}

	/**
	 * The file is read again on each call, so it must still exist when Volley sends the request.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// Reads the whole file into memory; if reading fails, the request fails and the error
			// listener is notified.
			return Files.toByteArray(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AuthFailureError("Unable to read file for upload", e);
		}
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		// The response body is discarded and only the cache headers are kept, so any response
		// Volley passes here counts as success.
		return Response.success(null,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Object response) {
		// The listener always gets null, whatever the server sent.
		successListener.onResponse(null);
	}
}
