/*
 * Collects the pieces of one API call (method, URL, parameter object and callbacks) through
 * chained setters, then turns them into a TsuRequest on send and queues it on the Volley queue it
 * was given. The parameter object is given a reference back to the builder when the builder is
 * created. The fragment-bound setters wrap a callback so that it runs only while that fragment is
 * still attached, and they hold the fragment through a weak reference. Callbacks must be set
 * before send, since send copies the current ones into the request.
 */
package com.fennera.tsu.api.request;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.api.TsuUrl;
import com.fennera.tsu.api.builder.ModelBuilder;
import com.fennera.tsu.api.param.Param;

import java.io.File;
import java.lang.ref.WeakReference;

public class RequestBuilder<T, V extends Param> {
    private final RequestQueue mRequestQueue;
    private final ModelBuilder<T> mModelBuilder;
    private final int mMethod;
    private final TsuUrl<V> mUrl;
    private final V mParam;
    private Response.Listener<T> mSucceedListener;
    private Response.ErrorListener mErrorListener;
    private Runnable mInAllCasesListener;
    private TsuRequest<T> mTsuRequest;

    private final String mNoNetworkMessage;
    private final String mInternalErrorMessage;
    private File mPicture;
    private File mGif;
    private boolean mForceMultiPart;

    /**
     * Hands the param a reference to this builder. A null param is allowed, and send then passes
     * no body and no binary parts.
     */
    public RequestBuilder(int method, TsuUrl<V> url, ModelBuilder<T> modelBuilder, V param,
                          RequestQueue requestQueue, String noNetworkMessage, String internalErrorMessage) {
        mMethod = method;
        mUrl = url;
        mModelBuilder = modelBuilder;
        mParam = param;
        mRequestQueue = requestQueue;
        if(mParam != null) {
            mParam.setRequestBuilder(this);
        }
        mNoNetworkMessage = noNetworkMessage;
        mInternalErrorMessage = internalErrorMessage;
    }

    public V withParam() {
        return mParam;
    }

    public RequestBuilder<T, V> succeed(Response.Listener<T> succeedListener) {
        mSucceedListener = succeedListener;
        return this;
    }

    /**
     * The wrapper checks attachment when the response arrives, not now. The weak reference lets
     * the fragment be collected while the request is pending, in which case the callback is
     * skipped. A null listener leaves any earlier success listener in place.
     */
    public RequestBuilder<T, V> succeedAndAttached(Fragment fragment, final Response.Listener<T> listener) {
        final WeakReference<Fragment> wFragment = new WeakReference<>(fragment);
        if(listener != null) {
            mSucceedListener = new Response.Listener<T>() {
                @Override public void onResponse(T json) {
                    if(isFragmentAttached(wFragment.get())) {
                        listener.onResponse(json);
                    }
                }
            };
        }
        return this;
    }

    public RequestBuilder<T, V> error(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
        return this;
    }

    /**
     * Uses the same guard as succeedAndAttached. A null listener leaves the current error listener
     * unchanged.
     */
    public RequestBuilder<T, V> errorAndAttached(Fragment fragment, final Response.ErrorListener listener) {
        if(listener != null){
            final WeakReference<Fragment> wFragment = new WeakReference<>(fragment);
            mErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(isFragmentAttached(wFragment.get())) {
                        listener.onErrorResponse(volleyError);
                    }
                }
            };
        }
        return this;
    }

    public RequestBuilder<T, V> inAllCases(Runnable listener) {
        mInAllCasesListener = listener;
        return this;
    }

    /**
     * Fragment-guarded form of inAllCases: the callback that follows either success or error is
     * skipped once the fragment is gone. A null listener keeps the earlier one.
     */
    public RequestBuilder<T, V> inAllCases(Fragment fragment, final Runnable listener) {
        if(listener != null) {
            final WeakReference<Fragment> wFragment = new WeakReference<>(fragment);
            mInAllCasesListener = new Runnable() {
                @Override
                public void run() {
                  if(isFragmentAttached(wFragment.get())) {
                      listener.run();
                  }
                }
            };
        }
       return this;
    }

    public RequestBuilder<T, V> forceMultiPart() {
        mForceMultiPart = true;
        return this;
    }

    /**
     * Builds a new request from the current settings on every call, keeps it in mTsuRequest and
     * queues it, so calling send twice issues two requests. Binary parts from the param go along
     * for every method, including GET and PATCH.
     */
    public TsuRequest<T> send() {
        // GET and PATCH requests are sent without a JSON body
        if(mMethod == Request.Method.GET || mMethod == Request.Method.PATCH) {
            mTsuRequest = new TsuRequest<>(mMethod, mUrl.plugParams(mParam), null, mModelBuilder, mSucceedListener,
                    mErrorListener, mInAllCasesListener, mNoNetworkMessage, mInternalErrorMessage,
                    mParam == null ? null : mParam.getBinaryParams(),mForceMultiPart);
        } else {
            // All other methods carry the param serialized as JSON, or no body when there is no
            // param.
            mTsuRequest = new TsuRequest<>(mMethod, mUrl.plugParams(mParam),
                    mParam == null ? null : mParam.toJson(), mModelBuilder,
                    mSucceedListener, mErrorListener, mInAllCasesListener, mNoNetworkMessage,
                    mInternalErrorMessage, mParam == null ? null : mParam.getBinaryParams(), mForceMultiPart);
        }
        mRequestQueue.add(mTsuRequest);
        return mTsuRequest;
    }

    /**
     * Treats the fragment as attached only if it is still reachable, has an activity, is added and
     * is not detached. Any one of these failing suppresses the wrapped callback.
     */
    private boolean isFragmentAttached(final Fragment fragment) {
        return fragment != null
                && fragment.getActivity() != null
                && fragment.isAdded()
                && !fragment.isDetached();
    }
}
