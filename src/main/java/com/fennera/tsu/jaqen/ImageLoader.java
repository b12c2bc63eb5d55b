/*
 * Loads images over Volley and shares them through a cache keyed on the url plus the size, scale
 * type and shape asked for. get answers a cache hit at once; otherwise it answers with an empty
 * container and adds it to the BatchedRequest kept in mInFlight under the same key, queuing a
 * DrawableRequest only for the first caller. The request decodes in parseNetworkResponse, then
 * deliverResponse caches the drawable and hands it to every waiting container, while deliverError
 * passes the error to each. mInFlight is a plain HashMap shared by get, cancelRequest and
 * delivery.
 */
package com.fennera.tsu.jaqen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Volley's ImageLoader reworked to hand out Drawables: GIF data becomes an animated GifDrawable,
 * any other image a BitmapDrawable decoded no larger than needed for the asked size and, on
 * request, cut to a circle or a rounded square (drawn into a bitmap taken from the bitmap pool).
 * Results are kept in the drawable cache; callers asking for the same image while it loads share
 * one request. Call it from the main thread.
 */
public class ImageLoader {

    /**
     * Keys are the full cache keys built in get, not bare urls.
     */
    public interface ImageCache {
        Drawable getDrawable(String url);

        void putDrawable(String url, Drawable drawable);
    }

    /**
     * onResponse is called at once (isImmediate true) with the cached drawable, or with none while
     * the image loads, then again with the loaded drawable.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /**
     * One caller's hold on an image.
     */
    public class ImageContainer {
        /**
         * Null until deliverResponse fills it, unless the container came from the cache.
         */
        private Drawable mDrawable;
        private final String mCacheKey;
        /**
         * Null for containers served from the cache; they never join a batch, so delivery never
         * calls a missing listener.
         */
        private final ImageListener mListener;

        ImageContainer(Drawable drawable, String cacheKey, ImageListener listener) {
            mDrawable = drawable;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        /**
         * Stops this caller's listener; the request itself is cancelled once nobody waits for it.
         */
        public void cancelRequest() {
            // After delivery or error the batch is gone and this does nothing; otherwise only the
            // last container to leave cancels the request, so other callers still get the image.
            BatchedRequest batch = mInFlight.get(mCacheKey);
            if (batch != null && batch.containers.remove(this) && batch.containers.isEmpty()) {
                batch.request.cancel();
                mInFlight.remove(mCacheKey);
            }
        }
    }

    private static class BatchedRequest {
        final Request<Drawable> request;
        final List<ImageContainer> containers = new ArrayList<>();

        BatchedRequest(Request<Drawable> request) {
            this.request = request;
        }
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    private final LruBitmapCache mBitmapPool;
    /**
     * An entry lives from the first get for a key until delivery, error or the last cancel.
     */
    private final HashMap<String, BatchedRequest> mInFlight = new HashMap<>();

    public ImageLoader(RequestQueue requestQueue, ImageCache cache, LruBitmapCache bitmapPool) {
        mRequestQueue = requestQueue;
        mCache = cache;
        mBitmapPool = bitmapPool;
    }

    public ImageContainer get(String url, ImageListener listener) {
        // Defaults: low priority, no size limit, CENTER_INSIDE and no shaping.
        return get(url, listener, false, 0, 0, ImageView.ScaleType.CENTER_INSIDE, false, false);
    }

    /**
     * maxWidth and maxHeight of 0 mean no limit.
     */
    public ImageContainer get(String url, ImageListener listener, boolean highPriority, int maxWidth, int maxHeight,
                              ImageView.ScaleType scaleType, boolean circle, boolean rounded) {
        // Every option but highPriority goes into the key, e.g. a 100x100 circle gives
        // "#W100#H100#S" + the scale type's ordinal + "#C" + url; the scale type only splits the
        // cache, since decoding ignores it.
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal()
                + (circle ? "#C" : "") + (rounded ? "#R" : "") + url;
        Drawable cached = mCache.getDrawable(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, cacheKey, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, cacheKey, listener);
        // The immediate call with a null drawable lets the caller show a placeholder; the loaded
        // drawable comes in a second call with isImmediate false.
        listener.onResponse(container, true);

        BatchedRequest batch = mInFlight.get(cacheKey);
        // Later callers for the same key join the existing request, so its priority is the first
        // caller's.
        if (batch == null) {
            batch = new BatchedRequest(new DrawableRequest(url, cacheKey, highPriority, maxWidth, maxHeight, circle, rounded));
            mInFlight.put(cacheKey, batch);
            mRequestQueue.add(batch.request);
        }
        batch.containers.add(container);
        return container;
    }

    private class DrawableRequest extends Request<Drawable> {
        private final String mCacheKey;
        private final boolean mHighPriority;
        private final int mMaxWidth;
        private final int mMaxHeight;
        private final boolean mCircle;
        private final boolean mRounded;

        DrawableRequest(String url, String cacheKey, boolean highPriority, int maxWidth, int maxHeight,
                        boolean circle, boolean rounded) {
            // No Volley error listener is passed; errors reach the overridden deliverError
            // instead.
            super(Method.GET, url, null);
            mCacheKey = cacheKey;
            mHighPriority = highPriority;
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
            mCircle = circle;
            mRounded = rounded;
        }

        @Override
        public Priority getPriority() {
            // Requests not marked high run at LOW, below Volley's NORMAL default.
            return mHighPriority ? Priority.HIGH : Priority.LOW;
        }

        /**
         * Runs on a network thread.
         */
        @Override
        protected Response<Drawable> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            try {
                Drawable drawable;
                // Data starting with "GIF" becomes a GifDrawable as is, so size limits and circle
                // or rounded shaping never apply to GIFs.
                if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                    drawable = new GifDrawable(data);
                } else {
                    Bitmap bitmap = decode(data);
                    if (bitmap == null) {
                        // Data BitmapFactory can't decode fails the request with a ParseError.
                        return Response.error(new ParseError(response));
                    }
                    if (mCircle || mRounded) {
                        bitmap = clip(bitmap, mCircle);
                    }
                    drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
                }
                return Response.success(drawable, HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException | OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Halves the sample size while the image stays at least as large as the limits.
         */
        private Bitmap decode(byte[] data) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With no limit the full-size image is decoded.
            if (mMaxWidth > 0 || mMaxHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // Only bounds are read first; e.g. 2000x1500 with limits 300x300 goes to sample 2,
                // then 4, and stops since 2000/8 = 250 falls under 300, decoding at about 500x375.
                while ((mMaxWidth <= 0 || options.outWidth / (sample * 2) >= mMaxWidth)
                        && (mMaxHeight <= 0 || options.outHeight / (sample * 2) >= mMaxHeight)) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        /**
         * The centred square of the image, as a circle or with rounded corners.
         */
        private Bitmap clip(Bitmap source, boolean circle) {
            // The shorter side sets the square and the translation centres it, e.g. 400x300 gives
            // size 300 with the shader moved 50 px left, so columns 50 to 349 fill it.
            int size = Math.min(source.getWidth(), source.getHeight());
            // The output is drawn into a bitmap from the pool instead of a new allocation.
            Bitmap target = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            // A circle uses half the side as radius; rounded corners use a tenth, e.g. 30 px on a
            // 300 px square.
            float radius = circle ? size / 2f : size / 10f;
            new Canvas(target).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
            return target;
        }

        @Override
        protected void deliverResponse(Drawable drawable) {
            // Cached before the callbacks, so a get made from a listener finds the drawable at
            // once.
            mCache.putDrawable(mCacheKey, drawable);
            BatchedRequest batch = mInFlight.remove(mCacheKey);
            if (batch != null) {
                for (ImageContainer container : batch.containers) {
                    container.mDrawable = drawable;
                    container.mListener.onResponse(container, false);
                }
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            // Errors are not cached and the batch is dropped, so the next get for the key makes a
            // new request.
            BatchedRequest batch = mInFlight.remove(mCacheKey);
            if (batch != null) {
                for (ImageContainer container : batch.containers) {
                    container.mListener.onErrorResponse(error);
                }
            }
        }
    }
}
