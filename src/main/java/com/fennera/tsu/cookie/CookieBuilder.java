package com.fennera.tsu.cookie;

import android.content.SharedPreferences;

import com.fennera.tsu.cookie.event.CookieEvent;
import com.fennera.tsu.parser.ObjectParser;
import com.squareup.otto.Bus;

import java.lang.ref.SoftReference;

/**
 * Keeps a single item in memory (through a {@link SoftReference}) and on disk in
 * {@link #mSharedPreference}, stored under the key {@link #mKey}.
 * <p/>
 * When a saved value differs from the one on disk, an event is posted on the {@link Bus}.
 * Get the value with {@link CookieBuilder#retrieve()}.
 *
 * @param <T> type of the stored item
 */
public abstract class CookieBuilder<T> {

    /**
     * Last instance of "T". Memory cache.
     */
    private SoftReference<T> mCookie;
    /**
     * unique key for the cookie
     */
    protected final String mKey;
    //Android component and others
    /**
     * Disk persistence
     */
    protected SharedPreferences mSharedPreference;
    //Bus
    private final Bus mBus;
    //JsonObject serialization helper
    protected final ObjectParser mObjectParser;
    Class<T> mClass;

    protected CookieBuilder(SharedPreferences sharedPreference, ObjectParser objectParser, Bus bus,
                            String key, Class<T> clazz) {
        this.mSharedPreference = sharedPreference;
        this.mObjectParser = objectParser;
        this.mKey = key;
        this.mBus = bus;
        mClass = clazz;
    }

    /**
     * Store the item in memory, and on disk only if it changes <br/> This contains the logic to
     * check that you are overriding something different. If so, an event on the {@link Bus} will
     * be triggered. <p/> If you need to pass more objects then you need to create a new object
     * `example:Tuple` <p/>
     *
     * @param instanceToBeSaved object to be stored
     */
    public void save(final T instanceToBeSaved, final String tag) {
        // Store in memory first
        mCookie = new SoftReference<>(instanceToBeSaved);

        // Disk comparison and write happen inside the serializer's worker callback; its boolean
        // return is handed to the second listener as hasBeenSaved.
        mObjectParser.serializeAsync(instanceToBeSaved, new ObjectParser.ObjectSerializedInThreadListener() {
            @Override
            public boolean onObjectInThreadSerialized(String serializedObject) {
                //Persist the string if needed
                boolean changed = false;
                // Equal text means nothing changed, so no write and no event; a null serialization
                // is never stored.
                if (serializedObject != null && !serializedObject
                        .equals(mSharedPreference.getString(mKey, null))) {
                    changed = true;
                    // commit is synchronous, which is acceptable because this runs on the
                    // serializer's thread.
                    mSharedPreference.edit().putString(mKey,
                            serializedObject).commit();
                }

                return changed;
            }
        }, new ObjectParser.ObjectSerializedListener() {
            @Override
            public void onObjectSerialized(String serializedObject, boolean hasBeenSaved) {
                if (hasBeenSaved) {
                    // Posts only when disk content changed, so saving the same value twice posts
                    // one event.
                    mBus.post(buildEvent(instanceToBeSaved, tag));
                }
            }
        });
    }

    /**
     * Get the stored item, from memory or else from disk.
     * <p/>
     *
     * @return Null if not found, the value otherwise.
     */
    public T retrieve() {
        T instance;
        // The memory cache may be unset or reclaimed by the garbage collector; either case falls
        // back to disk.
        if (mCookie == null || mCookie.get() == null) {
            //Get from disk
            String json = mSharedPreference.getString(mKey, null);
            if (json != null) {
                // The deserialized value is held only softly, so it can vanish again before the
                // next call.
                mCookie = new SoftReference<>(mObjectParser.deserialize(json, mClass));
            }
            // When disk has no entry and the cache was previously set but cleared, this still
            // returns the emptied reference's null.
            if (mCookie != null) {
                instance = mCookie.get();
            } else {
                instance = null;
            }
        } else {
            //Return the un-persisted
            instance = mCookie.get();
        }
        return instance;
    }

    /**
     * Removes this cookie from memory and disk
     */
    public void remove() {
        mCookie = null;
        // Only this cookie's key is removed; other keys sharing the preference file stay.
        mSharedPreference.edit().remove(mKey).apply();
    }

    /**
     * Drops the memory cache and clears the whole preference file
     */
    public void clear() {
        mCookie = null;
        // Clears every key in the preference file, including other cookies that share the same
        // file name.
        mSharedPreference.edit().clear().apply();
    }

    /**
     * Called from the serializer's completion callback only when the disk value changed.
     */
    public abstract CookieEvent<T> buildEvent(T instance, String tag);
}
