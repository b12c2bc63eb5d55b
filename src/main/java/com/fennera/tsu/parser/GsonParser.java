/*
 * Converts between JSON text and objects with one shared Gson instance. serializeAsync turns the
 * object into JSON in doInBackground and hands it to inThreadListener there, whose boolean result
 * becomes the success flag passed with the JSON to listener in onPostExecute. Only deserializeList
 * adds work of its own, parsing an array element by element.
 */
package com.fennera.tsu.parser;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ObjectParser} on Gson. The asynchronous forms serialize and run the in-thread listener on
 * AsyncTask's serial executor, so saves keep their order, and report on the main thread.
 */
public class GsonParser implements ObjectParser {

    private final Gson mGson = new Gson();

    @Override
    public <T> T deserialize(final String text, Class<T> inType) {
        return mGson.fromJson(text, inType);
    }

    @Override
    public <T> List<T> deserializeList(final String text, final Class<T> elementType) {
        List<T> list = new ArrayList<T>();
        // The text must be a JSON array, or getAsJsonArray throws IllegalStateException; each
        // element is converted with elementType, which a plain Class argument to fromJson can't
        // express for a List.
        for (JsonElement element : new JsonParser().parse(text).getAsJsonArray()) {
            list.add(mGson.fromJson(element, elementType));
        }
        return list;
    }

    @Override
    public String serialize(final Object object) {
        return mGson.toJson(object);
    }

    @Override
    public <T> String serializeList(final List<T> obj) {
        return mGson.toJson(obj);
    }

    @Override
    public void serializeAsync(final Object object,
                               final ObjectSerializedInThreadListener inThreadListener,
                               final ObjectSerializedListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            private String serialized;

            @Override
            protected Boolean doInBackground(Void... params) {
                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // only after doInBackground returns.
                serialized = serialize(object);
                return inThreadListener.onObjectInThreadSerialized(serialized);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                listener.onObjectSerialized(serialized, isSuccess);
            }
        }.execute();
    }

    @Override
    public <T> void serializeListAsync(final List<T> list,
                                       final ObjectSerializedInThreadListener inThreadListener,
                                       final ObjectSerializedListener listener) {
        // Lists take the same path as any other object.
        serializeAsync(list, inThreadListener, listener);
    }
}
