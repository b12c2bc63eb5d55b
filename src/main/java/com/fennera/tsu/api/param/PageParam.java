/*
 * Holds a page number for a request typed to a list of Reel; the setter chains and toJson returns
 * null.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Reel;

import java.util.List;

public class PageParam extends Param<List<Reel>> {

    private int mPage;

    public PageParam page(int page) {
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
