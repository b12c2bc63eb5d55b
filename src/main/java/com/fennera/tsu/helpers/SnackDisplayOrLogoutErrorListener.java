/*
 * Handles a failed request in one of two ways chosen by the TsuError: an expired session logs out
 * through the activity's data(), otherwise a non-empty message is shown as a snack, passed through
 * the delegate first when one is given. The three public constructors fill whichever option they
 * lack with null through the private one, and onError's null checks then skip that option.
 */
package com.fennera.tsu.helpers;

import android.text.TextUtils;

import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.api.request.TsuErrorListener;

/**
 * Error listener for RequestFactory calls: a 401 (expired session) logs the user out and opens
 * the login screen; any other error shows its message (the server's, or the no-network text) in a
 * snack on the activity, unless it is empty. The optional runnable runs after either.
 */
public class SnackDisplayOrLogoutErrorListener extends TsuErrorListener {

    /**
     * Rewrites the message before it is shown.
     */
    public interface DisplayErrorMessageDelegate {
        String mapMessage(String message);
    }

    private final BaseActivity mActivity;
    private final DisplayErrorMessageDelegate mDelegate;
    private final Runnable mAfterError;

    public SnackDisplayOrLogoutErrorListener(BaseActivity activity) {
        this(activity, null, null);
    }

    public SnackDisplayOrLogoutErrorListener(BaseActivity activity, DisplayErrorMessageDelegate delegate) {
        this(activity, delegate, null);
    }

    public SnackDisplayOrLogoutErrorListener(BaseActivity activity, Runnable afterError) {
        this(activity, null, afterError);
    }

    private SnackDisplayOrLogoutErrorListener(BaseActivity activity, DisplayErrorMessageDelegate delegate, Runnable afterError) {
        mActivity = activity;
        mDelegate = delegate;
        mAfterError = afterError;
    }

    @Override
    public void onError(TsuError error) {
        // Expiry takes precedence: no snack is shown and the delegate is never asked.
        if (error.hasSessionExpired()) {
            mActivity.data().logout(mActivity);
        } else if (!TextUtils.isEmpty(error.getTsuMessageError())) {
            String message = error.getTsuMessageError();
            mActivity.showSnack(mDelegate == null ? message : mDelegate.mapMessage(message));
        }
        // Runs after either branch, and also when an empty message showed nothing.
        if (mAfterError != null) {
            mAfterError.run();
        }
    }
}
