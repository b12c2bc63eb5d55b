/*
 * Wraps an endpoint URL; each subclass fills it from a typed parameter object in plugParams.
 */
package com.fennera.tsu.api;

import com.fennera.tsu.api.param.Param;

public abstract class TsuUrl<T extends Param> {
    protected String mUrl;

    public TsuUrl(String url) {
        this.mUrl = url;
    }

    public abstract String plugParams(T param);

    @Override
    public String toString() {
        return mUrl;
    }
}
