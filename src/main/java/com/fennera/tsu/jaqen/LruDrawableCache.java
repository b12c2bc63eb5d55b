/*
 * Memory cache of decoded drawables for ImageLoader, keyed by URL and measured in kilobytes of
 * bitmap or GIF memory. It records each entry's size when the entry is added, so the LRU's running
 * total drops by exactly what was added. When an entry is removed without eviction, its bitmap
 * goes to an optional LruBitmapCache for reuse.
 */
package com.fennera.tsu.jaqen;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

public class LruDrawableCache extends LruCache<String, Drawable> implements ImageLoader.ImageCache {

    /**
     * Size in KB recorded for each key at putDrawable time; sizeOf answers from here.
     */
    private final HashMap<String, Integer> sizeDrawables = new HashMap<>();
    private final LruBitmapCache mLruBitmapCache;

    public LruDrawableCache(int maxSize, LruBitmapCache lruBitmapCache) {
        super(maxSize);
        mLruBitmapCache = lruBitmapCache;
    }

    public LruDrawableCache(LruBitmapCache lruBitmapCache) {
        this(getCacheSize(), lruBitmapCache);
    }

    /**
     * No bitmap cache, so removed drawables are never pooled.
     */
    public LruDrawableCache(int maxSize) {
        this(maxSize, null);
    }

    public LruDrawableCache() {
        this(getCacheSize());
    }

    /**
     * Returns the recorded size even if the drawable's current size differs, logging the mismatch,
     * so a removal subtracts exactly what put added.
     */
    @Override
    protected int sizeOf(String key, Drawable value) {
        if (!sizeDrawables.containsKey(key)) {
            Crashlytics.logException(new IllegalStateException("Should contains the key " + key));
            sizeDrawables.put(key, computeSizeOf(value));
        }
        if (computeSizeOf(value) != sizeDrawables.get(key)) {
            Crashlytics.logException(new IllegalStateException("The drawable " + value.getClass() + " inconsistant size. Compute : " + computeSizeOf(value) + " expected: " + sizeDrawables.get(key)));
        }
        return sizeDrawables.get(key);
    }

    /**
     * Only BitmapDrawable and GifDrawable can be stored. Any other type throws, and in putDrawable
     * that happens after the old entry for the URL has already been removed.
     */
    private int computeSizeOf(Drawable value) {
        if (value instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) value;
            return (int) (bitmapDrawable.getBitmap().getByteCount() / 1024f);
        } else if (value instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) value;
            return (int) (gifDrawable.getAllocationByteCount() / 1024f);
        } else throw new IllegalArgumentException("This drawable "+value.getClass()+" is not managed by the stack");
    }

    @Override
    public Drawable getDrawable(String url) {
        return get(url);
    }

    @Override
    public void putDrawable(String url, Drawable drawable) {
        // An existing entry is removed first so that its own recorded size is subtracted.
        remove(url);
        // Recorded before put, because put calls sizeOf for this key.
        sizeDrawables.put(url, computeSizeOf(drawable));
        put(url, drawable);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        sizeDrawables.remove(key);
        // Explicit removals and replacements, but not evictions, hand the bitmap back, and only
        // when the drawable has no callback, so no view is drawing it.
        if (!evicted && mLruBitmapCache != null && oldValue instanceof BitmapDrawable && oldValue.getCallback() == null) {
            mLruBitmapCache.put(((BitmapDrawable) oldValue).getBitmap());
        }
    }

    public static int getCacheSize() {
        // A tenth of the heap limit in KB: a 256 MiB heap is 262144 KB, which gives 26214.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 10;
    }
}
