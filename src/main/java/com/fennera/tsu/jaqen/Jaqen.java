/*
 * Loads remote images into ImageViews through a shared singleton that wraps a Volley request
 * queue, an ImageLoader, a drawable cache and a bitmap pool cache. Callers get the instance from
 * one of the with methods, build a LoadAction through load and its chained setters, and finish
 * with into. into tags the target view with an int id and either runs the request at once or,
 * while paused, queues it until resume. Starting or cancelling a load for a view first cancels
 * whatever that view's tag maps to, both in the in-flight array and in the paused queue. A tag
 * goes back to a pool once its load completes or fails, and the static memory hooks trim or empty
 * both caches.
 */
package com.fennera.tsu.jaqen;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pools;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.fennera.tsu.R;

import java.util.ArrayDeque;

public class Jaqen {
    /**
     * Created lazily by with or replaced by configure; onLowMemory and onTrimMemory swap it for a
     * copy when trimming throws.
     */
    private static Jaqen sInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    private final LruDrawableCache mImageCache;
    private final LruBitmapCache mLruBitmapCache;

    /**
     * In-flight actions keyed by view tag; an entry leaves when its request answers with a
     * drawable, fails, or is cancelled.
     */
    private final SparseArray<LoadAction> mLoadActionSparseArray = new SparseArray<>();
    /**
     * Holds up to 1000 released tag numbers for reuse; when it is empty, tagView falls back to
     * mLastTag.
     */
    private final Pools.SimplePool<Integer> mTagsPool = new Pools.SimplePool<>(1000);

    /**
     * Next fresh tag; starting at 1 keeps 0 free as the untagged marker.
     */
    private int mLastTag = 1;

    /**
     * Actions started while paused, newest first because stackLoadAction uses addFirst.
     */
    private final ArrayDeque<LoadAction> mLoadActionQueue = new ArrayDeque<>();
    private boolean mIsActive = true;

    public interface RequestCallback {
        public void onResourceReady(Drawable d);

        public void onException(VolleyError e);
    }

    /**
     * Builder for one image request: the setters only record options and return this, so nothing
     * runs until into. Resource fields left at 0 mean none.
     */
    public class LoadAction {
        private ImageLoader.ImageContainer mImageContainer;
        private String mUrl;
        private int mPlaceHolder;
        private int mErrorRes;
        private int mDisplayAnimation;
        private int mFirstFetchAnimation = R.anim.fade_in;
        private int mMaxWidth;
        private int mMaxHeight;
        private String imgLowResolutionUrl;
        private ImageView mInto;
        private RequestCallback mRequestCallback;
        private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_INSIDE;
        private Runnable mDoWhenImageFirstFetch;
        private boolean mHighPriority = false;
        private boolean mShouldCircle;
        private boolean mShouldRounded;

        public LoadAction(String url) {
            mUrl = url;
        }

        public LoadAction errorImage(int errorRes) {
            mErrorRes = errorRes;
            return this;
        }

        public LoadAction placeholder(int progressRes) {
            mPlaceHolder = progressRes;
            return this;
        }

        public LoadAction imgLowResolution(String url) {
            imgLowResolutionUrl = url;
            return this;
        }

        public LoadAction firstFetchAnimation(int animation) {
            mFirstFetchAnimation = animation;
            return this;
        }

        public LoadAction displayAnimation(int animation) {
            mDisplayAnimation = animation;
            return this;
        }

        public LoadAction doWhenImageFirstFetch(Runnable doWhenImagePrinted) {
            mDoWhenImageFirstFetch = doWhenImagePrinted;
            return this;
        }

        /**
         * Both default to 0 and are passed with the scale type to ImageLoader.get.
         */
        public LoadAction maxSize(int width, int height) {
            mMaxWidth = width;
            mMaxHeight = height;
            return this;
        }

        public LoadAction centerCrop() {
            mScaleType = ImageView.ScaleType.CENTER_CROP;
            return this;
        }

        public LoadAction setHighPriroty(boolean isHigh) {
            mHighPriority = isHigh;
            return this;
        }

        public LoadAction circle() {
            mShouldCircle = true;
            return this;
        }

        public LoadAction rounded() {
            mShouldRounded = true;
            return this;
        }

        public LoadAction listener(RequestCallback requestCallback) {
            mRequestCallback = requestCallback;
            return this;
        }

        /**
         * Binds the target and starts at once; calling into again on the same action rebinds it
         * and restarts.
         */
        public void into(ImageView imageView) {
            mInto = imageView;
            startLoading(this);
        }

        private void notifyResourceReady(Drawable drawable) {
            if (mRequestCallback != null)
                mRequestCallback.onResourceReady(drawable);
        }

        private void notifyException(VolleyError error) {
            if (mRequestCallback != null)
                mRequestCallback.onException(error);
        }

        /**
         * Picks the entry effect. For a non-immediate response, a runnable from
         * doWhenImageFirstFetch replaces the first-fetch animation. For an immediate one,
         * mDisplayAnimation plays only if it is nonzero. Failures loading an animation resource
         * are swallowed, so the image still shows.
         */
        private void manageAnimation(Context context, boolean immediate) {
            if (!immediate) {
                if (mDoWhenImageFirstFetch != null) mDoWhenImageFirstFetch.run();
                else {
                    try {
                        mInto.setAnimation(AnimationUtils.loadAnimation(context, mFirstFetchAnimation));
                    } catch (Exception e) { }
                }
            } else {
                try {
                    if (mDisplayAnimation != 0) {
                        mInto.setAnimation(AnimationUtils.loadAnimation(context, mDisplayAnimation));
                    }
                } catch (Exception e) { }
            }
        }
    }

    private Jaqen(RequestQueue requestQueue, LruDrawableCache lruDrawableCache, LruBitmapCache lruBitmapCache) {
        mRequestQueue = requestQueue;
        mImageLoader = new ImageLoader(requestQueue, lruDrawableCache, lruBitmapCache);
        mImageCache = lruDrawableCache;
        mLruBitmapCache = lruBitmapCache;
    }

    public static void configure(RequestQueue requestQueue) {
        // Sizes the bitmap pool at an eighth of the heap limit in KB, the unit
        // LruBitmapCache.sizeOf uses: a 256 MiB heap gives 262144 / 8 = 32768 KB.
        LruBitmapCache lruBitmapCache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        // The drawable cache shares this pool so the drawables it removes can hand their bitmaps
        // back.
        sInstance = new Jaqen(requestQueue, new LruDrawableCache(lruBitmapCache), lruBitmapCache);
    }

    public static void configure(Context context) {
        LruBitmapCache lruBitmapCache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        // Builds its own Volley queue, passing 100 * 1024 * 1024 = 104857600 bytes as the disk
        // cache size.
        sInstance = new Jaqen(Volley.newRequestQueue(context, 100 * 1024 * 1024), new LruDrawableCache(lruBitmapCache), lruBitmapCache);
    }

    /**
     * Returns a new instance that shares the current request queue but has empty caches; the
     * bitmap pool takes the drawable cache's maximum as its limit. Paused state, queued actions
     * and tags are not carried over. Returns null when nothing is configured.
     */
    public static Jaqen copy() {
        if (sInstance == null) return null;
        LruBitmapCache lruBitmapCache = new LruBitmapCache(sInstance.mImageCache.maxSize());
        return new Jaqen(sInstance.mRequestQueue, new LruDrawableCache(lruBitmapCache), lruBitmapCache);
    }

    public static void onLowMemory() {
        try {
            if (sInstance != null) {
                sInstance.mImageCache.evictAll();
                sInstance.mLruBitmapCache.evictAll();
            }
        } catch (Exception e) {
            // When clearing throws, the old caches are dropped by swapping in a copy instead of
            // retrying.
            sInstance = copy();
            Crashlytics.logException(e);
        }
    }

    /**
     * Halves both caches for RUNNING_LOW and UI_HIDDEN, for example 6000 KB down to 3000 KB.
     * Empties them for RUNNING_CRITICAL, BACKGROUND, MODERATE and COMPLETE. Any other level does
     * nothing.
     */
    public static void onTrimMemory(int level) {
        try {
            switch (level) {
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                    if (sInstance != null) {
                        // Halving uses the current size rather than the maximum, so repeated calls
                        // keep shrinking the cache.
                        sInstance.mImageCache.trimToSize((int) ((float) sInstance.mImageCache.size() / 2));
                        sInstance.mLruBitmapCache.trimToSize((int) ((float) sInstance.mLruBitmapCache.size() / 2));
                    }
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                    if (sInstance != null) {
                        sInstance.mImageCache.evictAll();
                        sInstance.mLruBitmapCache.evictAll();
                    }
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                    if (sInstance != null) {
                        sInstance.mImageCache.evictAll();
                        sInstance.mLruBitmapCache.evictAll();
                    }
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                    if (sInstance != null) {
                        sInstance.mImageCache.evictAll();
                        sInstance.mLruBitmapCache.evictAll();
                    }
                    break;
            }
        } catch (Exception e) {
            sInstance = copy();
            Crashlytics.logException(e);
        }
    }

    /**
     * Each with overload configures the singleton from its argument on first use; after that the
     * argument is ignored.
     */
    public static Jaqen with(Activity activity) {
        if (sInstance == null) Jaqen.configure(activity);
        return sInstance;
    }

    public static Jaqen with(Fragment fragment) {
        if (sInstance == null) Jaqen.configure(fragment.getActivity());
        return sInstance;
    }

    public static Jaqen with(View view) {
        if (sInstance == null) Jaqen.configure(view.getContext());
        return sInstance;
    }

    public static Jaqen with(Context context) {
        if (sInstance == null) Jaqen.configure(context);
        return sInstance;
    }

    public LoadAction load(String url) {
        return new LoadAction(url);
    }

    /**
     * Cancels any in-flight or queued load for the view and frees its tag. A view with no tag
     * first gets one from tagView, which is then released straight away.
     */
    public void cancelLoad(View v) {
        int tag = tagView(v);
        cancelLoadAction(tag);
        clearTag(v, tag);
    }

    /**
     * Feeds each queued action, newest first, back through startLoading, which now executes it
     * because mIsActive is true; the queue is emptied afterwards.
     */
    public void resume() {
        mIsActive = true;
        for (LoadAction loadAction : mLoadActionQueue) {
            startLoading(loadAction);
        }
        mLoadActionQueue.clear();
    }

    /**
     * Only stops new loads; requests already running keep going and still update their views.
     */
    public void pause() {
        mIsActive = false;
    }

    private void startLoading(LoadAction loadAction) {
        // Tagged before the branch, so both paths key the action by the same tag.
        final int tag = tagView(loadAction.mInto);

        if (!mIsActive) {
            // While paused, the view is blanked and its animation stopped so it does not keep
            // showing an older image.
            loadAction.mInto.setImageBitmap(null);
            if (loadAction.mInto.getAnimation() != null)
                loadAction.mInto.getAnimation().cancel();
            stackLoadAction(tag, loadAction);
        } else {
            executeLoadAction(tag, loadAction);
        }
    }

    private void stackLoadAction(int tag, LoadAction loadAction) {
        cancelLoadAction(tag);
        mLoadActionQueue.addFirst(loadAction);
    }

    /**
     * Replaces any earlier load for this view and records the new action. If a low-resolution URL
     * is set, that request starts first and its image is shown as it arrives; then the full
     * request starts.
     */
    private void executeLoadAction(final int tag, final LoadAction loadAction) {
        cancelLoadAction(tag);

        mLoadActionSparseArray.append(tag, loadAction);

        final ImageLoader.ImageContainer loadLowResolutionUrl = loadAction.imgLowResolutionUrl == null ? null
                : mImageLoader.get(loadAction.imgLowResolutionUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getDrawable() != null) {
                            loadAction.mInto.setImageDrawable(response.getDrawable());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) { }
                });

        loadAction.mImageContainer = mImageLoader.get(loadAction.mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Any response from the full request, even one without a drawable, cancels the
                // low-resolution request.
                if (loadLowResolutionUrl != null)
                    loadLowResolutionUrl.cancelRequest();

                if (response.getDrawable() != null) {
                    // A finished load leaves the tracking array and frees its tag, so the next
                    // load on this view gets a fresh or pooled tag.
                    mLoadActionSparseArray.remove(tag);
                    clearTag(loadAction.mInto, tag);

                    // Compared before setting: if the view already shows this exact drawable, no
                    // entry animation runs and any leftover animation is cleared.
                    boolean isNewDrawableSet = response.getDrawable() != loadAction.mInto.getDrawable();
                    loadAction.mInto.setImageDrawable(response.getDrawable());

                    if (isNewDrawableSet)
                        loadAction.manageAnimation(loadAction.mInto.getContext(), isImmediate);
                    else
                        loadAction.mInto.clearAnimation();

                    loadAction.notifyResourceReady(response.getDrawable());
                } else if (loadLowResolutionUrl == null || loadLowResolutionUrl.getDrawable() == null) {
                    if (loadAction.mInto.getAnimation() != null) {
                        loadAction.mInto.getAnimation().cancel();
                        loadAction.mInto.clearAnimation();
                    }
                    loadAction.mInto.setImageBitmap(null);
                    if (loadAction.mPlaceHolder != 0) {
                        loadAction.mInto.setImageResource(loadAction.mPlaceHolder);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (loadLowResolutionUrl != null)
                    loadLowResolutionUrl.cancelRequest();

                mLoadActionSparseArray.remove(tag);
                clearTag(loadAction.mInto, tag);

                // Set without a check, with whatever mErrorRes holds, which is 0 if errorImage was
                // never called.
                loadAction.mInto.setImageResource(loadAction.mErrorRes);
                loadAction.notifyException(volleyError);
            }
        }, loadAction.mHighPriority, loadAction.mMaxWidth, loadAction.mMaxHeight, loadAction.mScaleType,
                loadAction.mShouldCircle, loadAction.mShouldRounded);
    }

    /**
     * Clears both places an action for this tag can wait: the in-flight array, where its request
     * is cancelled, and the paused queue, where only the first match is removed.
     */
    private void cancelLoadAction(int tag) {
        LoadAction existingLoadAction = mLoadActionSparseArray.get(tag);
        if (existingLoadAction != null) {
            mLoadActionSparseArray.remove(tag);
            if (existingLoadAction.mImageContainer != null) {
                existingLoadAction.mImageContainer.cancelRequest();
            }
        }

        LoadAction toRemove = null;
        for (LoadAction l : mLoadActionQueue) {
            if (tagView(l.mInto) == tag) {
                toRemove = l;
                break;
            }
        }
        // toRemove stays null when nothing matches, and ArrayDeque.remove(null) then just returns
        // false.
        mLoadActionQueue.remove(toRemove);
    }

    /**
     * Returns the view's tag, assigning one when the stored tag is missing or 0: a pooled number
     * if one is available, otherwise mLastTag, which then advances.
     */
    private int tagView(View v) {
        Integer tag = v.getTag(R.string.jaqenTagId) == null ? 0 : (Integer) v.getTag(R.string.jaqenTagId);

        if (tag == 0) {
            tag = mTagsPool.acquire();
            if (tag == null) {
                tag = mLastTag;
                mLastTag++;
            }
            v.setTag(R.string.jaqenTagId, tag);
        }
        return tag;
    }

    /**
     * SimplePool.release throws IllegalStateException when the number is already pooled, so a
     * double release is ignored while the view is still reset to 0.
     */
    private void clearTag(View v, int tag) {
        try {
            mTagsPool.release(tag);
        } catch (IllegalStateException e) { }
        v.setTag(R.string.jaqenTagId, 0);
    }
}
