/*
 * Keeps reusable mutable bitmaps grouped by width, height and config, so a request for a bitmap of
 * a given shape can reuse a freed one instead of allocating. Each key maps to a BitmapPool stack
 * of up to ten bitmaps, and the LRU measures each pool by the kilobytes it holds. put takes a
 * bitmap back after clearing it to transparent, and get hands one out or creates a new one.
 */
package com.fennera.tsu.jaqen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pools;

import java.util.concurrent.locks.ReentrantLock;

public class LruBitmapCache extends LruCache<String, LruBitmapCache.BitmapPool> {

    /**
     * Guards the read, change and reinsert of a pool, so concurrent get and put calls do not
     * interleave.
     */
    private ReentrantLock mLock = new ReentrantLock();

    private int mPoolHitCount;
    private int mPoolAccess;
    private int mPoolMissCount;

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected BitmapPool create(String key) {
        // LruCache calls this on a miss, so get(key) below always yields a pool, empty at first.
        return new BitmapPool(10);
    }

    public Bitmap get(int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        final String key = getKeyFor(width, height, config);

        mLock.lock();
        BitmapPool pool = get(key);
        // The pool is removed and put back around the change so LruCache measures it again; remove
        // reports evicted as false, so entryRemoved leaves its bitmaps alone.
        remove(key);
        bitmap = pool.acquire();
        put(key, pool);
        mLock.unlock();

        if (bitmap == null) {
            mPoolMissCount += 1;
            bitmap = Bitmap.createBitmap(width, height, config);
        } else {
            mPoolHitCount += 1;
        }

        return bitmap;
    }

    public boolean put(Bitmap bitmap) {
        // Rejects bitmaps that cannot be reused or are too big. The limit is 1 MiB of pixel rows:
        // a 512 x 512 ARGB_8888 bitmap (2048 * 512 = 1048576 bytes) is accepted, but one more row
        // is not.
        if (
                bitmap == null
                || bitmap.isRecycled()
                || !bitmap.isMutable()
                || (bitmap.getRowBytes() * bitmap.getHeight() > 1024 * 1024)
                || bitmap.getConfig() == null
        ) return false;

        mLock.lock();
        final String key = getKeyFor(bitmap);
        BitmapPool pool = get(key);
        bitmap.setHasAlpha(true);
        bitmap.eraseColor(Color.TRANSPARENT);
        remove(key);
        // Throws IllegalStateException for a bitmap already in this pool. When the pool already
        // holds ten, the bitmap is not kept, yet put still returns true.
        pool.release(bitmap);
        put(key, pool);
        mLock.unlock();
        return true;
    }

    @Override
    protected int sizeOf(String key, BitmapPool value) {
        return (int) (value.size() / 1024f);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, BitmapPool oldValue, BitmapPool newValue) {
        // Only LRU eviction recycles a pool's bitmaps; the remove and put pairs above keep them.
        if (evicted) oldValue.clean();
    }

    private String getKeyFor(Bitmap bitmap) {
        return "#W" + bitmap.getWidth() + "#H" + bitmap.getHeight() + "#" + bitmap.getConfig().name();
    }

    private String getKeyFor(int width, int height, Bitmap.Config config) {
        return "#W" + width+ "#H" + height + "#" + config.name();
    }

    public String poolStats() {
        int accesses = hitCount() + missCount();
        // Divides pool hits from get(width, height, config) by all LruCache lookups, including
        // those made by put(Bitmap); 3 pool hits over 12 lookups gives 25%.
        int hitPercent = accesses != 0 ? (100 * mPoolHitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize(), hitCount(), missCount(), hitPercent);
    }

    /**
     * Fixed-size LIFO stack: acquire returns the most recently released bitmap.
     */
    static class BitmapPool implements Pools.Pool<Bitmap> {

        private final Bitmap[] mPool;
        private int mPoolSize;

        public BitmapPool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Bitmap[maxPoolSize];
        }

        @Override
        public Bitmap acquire() {
            Bitmap bitmap = null;
            if (mPoolSize > 0) {
                final int lastPooledIndex = mPoolSize - 1;
                bitmap = mPool[lastPooledIndex];
                mPool[lastPooledIndex] = null;
                mPoolSize--;
            }
            return bitmap;
        }

        @Override
        public boolean release(Bitmap instance) {
            if (isInPool(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            boolean released = false;
            if (mPoolSize < mPool.length) {
                mPool[mPoolSize] = instance;
                mPoolSize++;
                released = true;
            }
            return released;
        }

        public int size() {
            int size = 0;
            // Sums over the whole array; acquire nulls the slots above mPoolSize, so they add
            // nothing.
            for (Bitmap bitmap : mPool) {
                if (bitmap != null) {
                    size += bitmap.getRowBytes() * bitmap.getHeight();
                }
            }
            return size;
        }

        private boolean isInPool(Bitmap instance) {
            for (int i = 0; i < mPoolSize; i++) {
                if (mPool[i] == instance) {
                    return true;
                }
            }
            return false;
        }

        public void clean() {
            for (int i = 0; i < mPool.length; i++) {
                Bitmap instance = mPool[i];
                if (instance != null) instance.recycle();
                mPool[i] = null;
            }
            mPoolSize = 0;
        }
    }
}
