/*
 * Wraps a finite PagerAdapter and forwards every call to it, turning positions into indices with a
 * modulo, so the wrapped adapter only ever sees indices from 0 to its count minus one.
 * getRealCount exposes the wrapped count, which InfiniteViewPager uses to choose its starting
 * position.
 */
package com.fennera.tsu.views.infinitepager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of the wrapped adapter without end: position n shows the wrapped page
 * n modulo its count.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter reports zero pages, so the pager has no positions to ask for
        // and the modulo below is never taken by zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 real pages, position 301 becomes page 1. One wrapped page can therefore
        // be asked for at several positions.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position % getRealCount(), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Objects come straight from the wrapped adapter, so it alone decides which view belongs
        // to which object.
        return adapter.isViewFromObject(view, object);
    }
}
