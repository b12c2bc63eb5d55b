/*
 * Adapts Volley's error callback to take a TsuError, relying on TsuRequest to wrap every error it
 * delivers in one.
 */
package com.fennera.tsu.api.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class TsuErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(final VolleyError error) {
        onError((TsuError) error);
    }

    public abstract void onError(final TsuError error);
}
