/*
 * Wraps a Volley error together with a user-facing message chosen by TsuRequest, and forwards the
 * standard Throwable methods to the wrapped error so that messages and stack traces show the
 * original failure. It also answers whether the server replied 401 and whether there was no
 * connection at all.
 */
package com.fennera.tsu.api.request;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.io.PrintStream;
import java.io.PrintWriter;

public class TsuError extends VolleyError {
    private final VolleyError mVolleyError;
    private final String mTsuMessageError;

    public TsuError(final VolleyError error, final String messageError) {
        mVolleyError = error;
        mTsuMessageError = messageError;
        fillInStackTrace();
    }

    public boolean hasSessionExpired() {
        return mVolleyError != null && mVolleyError.networkResponse != null
                && mVolleyError.networkResponse.statusCode == 401;
    }

    public boolean hasNoNetwork() {
        return mVolleyError instanceof NoConnectionError;
    }

    public String getTsuMessageError() {
        return mTsuMessageError;
    }

    //********************************
    // PROXY CODE
    @Override public Throwable fillInStackTrace() { return mVolleyError != null ? mVolleyError.fillInStackTrace() : this; }

    /**
     * This proxy and the ones below dereference mVolleyError directly, so they assume a non-null
     * wrapped error.
     */
    @Override public String getMessage() { return mVolleyError.getMessage(); }

    @Override public String getLocalizedMessage() { return mVolleyError.getLocalizedMessage(); }

    @Override public StackTraceElement[] getStackTrace() { return mVolleyError.getStackTrace(); }

    @Override public void setStackTrace(StackTraceElement[] trace) { mVolleyError.setStackTrace(trace); }

    @Override public void printStackTrace() { mVolleyError.printStackTrace(); }

    @Override public void printStackTrace(PrintStream err) { mVolleyError.printStackTrace(err); }

    @Override public void printStackTrace(PrintWriter err) { mVolleyError.printStackTrace(err); }

    @Override public String toString() { return mVolleyError.toString(); }

    @Override public Throwable initCause(Throwable throwable) { return mVolleyError.initCause(throwable); }

    @Override public Throwable getCause() { return mVolleyError.getCause(); }
}
