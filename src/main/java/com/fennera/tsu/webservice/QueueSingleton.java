package com.fennera.tsu.webservice;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application's shared Volley queue, used by TSUServerRequest, RequestFactory and Jaqen.
 */
public class QueueSingleton {
    private static QueueSingleton sInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private QueueSingleton(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * One queue for the application; a new application object (a new process) gets a new one and
     * the old queue is stopped.
     */
    public static synchronized QueueSingleton getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                sInstance.mRequestQueue.stop();
            }
            sInstance = new QueueSingleton(app);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
