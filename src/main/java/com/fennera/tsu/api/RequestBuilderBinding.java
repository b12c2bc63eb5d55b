/*
 * Chains two requests so that the second is sent only after the first succeeds, and then passes
 * both results to one listener. The first result is kept in the listener's value field, so one
 * listener instance shared by two overlapping chains would mix their values. Both methods wire the
 * second builder before the first. Nothing here sends the first request.
 */
package com.fennera.tsu.api;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.fennera.tsu.api.param.Param;
import com.fennera.tsu.api.request.RequestBuilder;

public class RequestBuilderBinding {

    public static <V, T extends RequestBuilder<V, ?>,
            W, U extends RequestBuilder<W, ?>> RequestBuilder<V, ? extends Param>
        exec(final T first,
             final U second,
             final BindRequestListener<V, W> bind,
             Response.ErrorListener errorListener) {
        // Errors from either request go to the same errorListener, so that listener cannot tell
        // which step failed.
        second.succeed(new Response.Listener<W>() {
            @Override
            public void onResponse(W result) {
                bind.onSuccess(bind.value, result);
            }
        }).error(errorListener);
        return first.succeed(new Response.Listener<V>() {

                    @Override
                    public void onResponse(V value) {
                        // The value is stored before send() so that the second request's callback
                        // can pair it with its own result through bind.value.
                        bind.value = value;
                        second.send();
        }}).error(errorListener);
    }

    public static <V, T extends RequestBuilder<V, ?>,
            W, U extends RequestBuilder<W, ?>> RequestBuilder<V, ? extends Param>
        execIfAttached(final Fragment fragment,
                       final T first,
                       final U second,
                       final BindRequestListener<V, W> bind,
                       Response.ErrorListener errorListener) {
        // Same wiring as exec, using the fragment-bound succeed and error variants on both
        // builders.
        second.succeedAndAttached(fragment, new Response.Listener<W>() {
            @Override
            public void onResponse(W result) {
                bind.onSuccess(bind.value, result);
            }
        }).errorAndAttached(fragment, errorListener);
        return first.succeedAndAttached(fragment, new Response.Listener<V>() {

            @Override
            public void onResponse(V value) {
                bind.value = value;
                second.send();
            }}).errorAndAttached(fragment, errorListener);
    }

    public static abstract class BindRequestListener<T, V> {

        T value;
        V value2;

        public abstract void onSuccess(T v1, V v2);
    }
}
