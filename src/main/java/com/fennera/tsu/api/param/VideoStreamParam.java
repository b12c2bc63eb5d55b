/*
 * Holds a page number with a chaining setter; it extends the raw Param type, and toJson returns
 * null.
 */
package com.fennera.tsu.api.param;

public class VideoStreamParam extends Param {

    private int mPage;

    public VideoStreamParam page(int page) {
        mPage = page;
        return this;
    }

    public int getPage() {
        return mPage;
    }

    @Override
    public String toJson() {
        return null;
    }
}
