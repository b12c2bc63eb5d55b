/*
 * Keeps one Volley RequestQueue per application context in a static field, created lazily under
 * the class lock. Requests go out through HttpURLConnection, except PATCH requests, which a
 * subclassed HurlStack hands to an HttpClientStack over AndroidHttpClient.
 */
package com.fennera.tsu.webservice;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The application's shared Volley queue, used by TSUServerRequest, RequestFactory and Jaqen.
 */
public class QueueSingleton {
    /**
     * getInstance replaces this when it is called with a different application context.
     */
    private static QueueSingleton sInstance;

    /**
     * Always an application context, compared by identity in getInstance; holding it does not keep
     * an activity alive.
     */
    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private QueueSingleton(Context context) {
        mContext = context;
        // PATCH goes through the Apache client, as TSUServerRequest.startPatch does: the
        // HttpURLConnection under Volley's HurlStack takes no PATCH on many hosts.
        final HttpStack patch = new HttpClientStack(AndroidHttpClient.newInstance("volley/0"));
        // Volley.newRequestQueue also starts the queue's threads, so requests added later are sent
        // without a further start call.
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
                // Chooses the stack for each request: only Method.PATCH goes to the shared Apache
                // client, and every other method takes the normal HurlStack path.
                return request.getMethod() == Request.Method.PATCH ? patch.performRequest(request, headers) : super.performRequest(request, headers);
            }
        });
    }

    /**
     * One queue for the application; a new application object (a new process) gets a new one and
     * the old queue is stopped.
     */
    public static synchronized QueueSingleton getInstance(Context context) {
        // Any context may be passed; only its application context is used, so calls from different
        // activities share one queue.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                // Stopping the old queue quits its dispatcher threads, so requests still waiting
                // in it are not sent.
                sInstance.mRequestQueue.stop();
            }
            sInstance = new QueueSingleton(app);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Adds to the shared queue; results reach the caller only through the request's own listeners.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
