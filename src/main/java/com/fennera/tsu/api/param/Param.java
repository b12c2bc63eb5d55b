/*
 * Base for request parameters: each subclass serializes itself through toJson and may add binary
 * parts, while end hands back the RequestBuilder stored by setRequestBuilder so a setter chain can
 * return to that builder.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class Param<T> {

    RequestBuilder<T, ?> mRequestBuilder;

    public void setRequestBuilder(RequestBuilder<T, ?> requestBuilder) {
        mRequestBuilder = requestBuilder;
    }

    @NotNull
    public RequestBuilder<T, ?> end() {
        return mRequestBuilder;
    }

    public List<BinaryParam> getBinaryParams() {
        return new ArrayList<>();
    }

    public abstract String toJson();
}
