package com.fennera.tsu.cookie;

import android.content.SharedPreferences;

import com.fennera.tsu.cookie.event.CookieEvent;
import com.fennera.tsu.parser.ObjectParser;
import com.google.common.collect.Lists;
import com.squareup.otto.Bus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a list of items in memory (through a {@link SoftReference}) and on disk.
 *
 * The list is stored in the given {@link SharedPreferences} under a unique {@link String} key.
 *
 * When a saved list differs from the one on disk, an event is posted on the {@link Bus}.
 * Get the list with {@link ListCookieBuilder#retrieve()}.
 * <p/>
 *
 * @param <T> type of the stored items
 */
public abstract class ListCookieBuilder<T> {
    /**
     * This is to keep data into memory cache
     */
    private SoftReference<List<T>> mCookie;
    /**
     * This is the key of the stored var
     */
    protected final String mKey;
    /**
     * This is the where we store the data on the disk
     */
    protected SharedPreferences mSharedPreference;
    /**
     * Bus
     */
    private final Bus mBus;

    //JsonObject serialization helper
    protected final ObjectParser mObjectParser;
    Class<T> mClass;

    protected ListCookieBuilder(SharedPreferences sharedPreference, ObjectParser objectParser, Bus bus,
                                String key, Class<T> clazz) {
        this.mSharedPreference = sharedPreference;
        this.mObjectParser = objectParser;
        this.mKey = key;
        this.mBus = bus;
        mClass = clazz;
    }


    /**
     * This is to update an item in the cache (if it exists)
     *
     * @param item item to be updated
     */
    public void updateIfExists(T item, String tag) {
        // retrieve never returns null here unless a softly held list was reclaimed between checks;
        // mutations apply to the cached list itself.
        List<T> items = retrieve();
        // Lookup depends on T's equals, so updates match items by equality, not identity.
        int indexOfItem = items.indexOf(item);
        if (indexOfItem >= 0) {
            items.remove(indexOfItem);
            // Replacing at the same index keeps the list order.
            items.add(indexOfItem, item);
            save(items, Action.UPDATED, tag);
        }
    }

    public void add(int position, T item, String tag) {
        List<T> feedItems = retrieve();
        // position must be within 0..size or add throws IndexOutOfBoundsException before anything
        // is saved.
        feedItems.add(position, item);
        save(feedItems, Action.ADD, tag);
    }

    public void add(T item, String tag) {
        List<T> feedItems = retrieve();
        feedItems.add(item);
        save(feedItems, Action.ADD, tag);
    }

    /**
     * Remove an item from list
     *
     * @param item item to be removed
     */
    public void remove(T item, String tag) {
        List<T> items = retrieve();
        // Saves and posts only when an equal element was actually removed.
        if (items.remove(item)) {
            save(items, Action.REMOVE, tag);
        }
    }

    /**
     * Save the list on this cookie. <br/>
     * This contains the logic to check that you are overriding something different. If so, an event on the {@link Bus} will be triggered. <p/>
     *
     * @param items list
     */
    public void save(final List<T> items, final String tag) {
        save(items, Action.UNKNOWN, tag);
    }

    private void save(final List<T> items, final Action action, final String tag) {
        //Store in memory first
        mCookie = new SoftReference<List<T>>(items);

        // A copy is serialized so later edits to the cached list during the async work do not race
        // the serializer.
        mObjectParser.serializeListAsync(Lists.newArrayList(items), new ObjectParser.ObjectSerializedInThreadListener() {
            @Override
            public boolean onObjectInThreadSerialized(String serializedObject) {
                //Persist the string if needed
                boolean changed = false;
                // Unchanged JSON skips both the disk write and the bus event.
                if (serializedObject != null && !serializedObject
                        .equals(mSharedPreference.getString(mKey, null))) {
                    changed = true;
                    mSharedPreference.edit().putString(mKey,
                            serializedObject).commit();
                }

                return changed;
            }
        }, new ObjectParser.ObjectSerializedListener() {
            @Override
            public void onObjectSerialized(String serializedObject, boolean hasBeenSaved) {
                if (hasBeenSaved) {
                    // Posts the live list, which may have changed since serialization.
                    mBus.post(buildEvent(items, action, tag));
                }
            }
        });
    }

    public abstract CookieEvent<List<T>> buildEvent(List<T> list, Action action, String tag);

    /**
     * First check if the memory cache is cleared or null. If so tries to get from disk {@link
     * SharedPreferences}, otherwise, return the memory cache.
     *
     * @return an empty list if nothing is stored, the stored list otherwise
     */
    @NotNull
    public List<T> retrieve() {
        List<T> instance;
        // Softly held lists can be reclaimed; then the list is reloaded from disk.
        if (mCookie == null || mCookie.get() == null) {
            //Get from disk
            String json = mSharedPreference.getString(mKey, null);
            if (json != null) {
                // The reloaded list becomes the memory cache, so later add or remove calls mutate
                // it in place.
                mCookie = new SoftReference<List<T>>(mObjectParser.deserializeList(json, mClass));
            }

            // With no disk entry and no cached list, a fresh list is returned but not cached;
            // adding to it only persists through save.
            instance = mCookie == null ? null : mCookie.get();
            if (instance == null) {
                instance = new ArrayList<T>();
            }
        } else {
            //Return the un-persisted
            instance = mCookie.get();
        }
        return instance;
    }

    public void clear() {
        this.mCookie = null;
        // Clears the whole preference file, not only mKey.
        mSharedPreference.edit().clear().apply();
    }

    /**
     * Describes the Action
     */
    public enum Action {
        ADD, REMOVE, UPDATED, UNKNOWN
    }
}
