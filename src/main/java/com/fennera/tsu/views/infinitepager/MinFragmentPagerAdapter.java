/*
 * Delegates the page count and page creation to a second FragmentPagerAdapter, while the base
 * class keeps doing the fragment transactions with the FragmentManager it was given.
 */
package com.fennera.tsu.views.infinitepager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter that takes its pages from another FragmentPagerAdapter, set after
 * construction. Each real page keeps one fragment, which InfinitePagerAdapter shows again at
 * every repetition of that page.
 */
public class MinFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentPagerAdapter adapter;

    public MinFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must be called before the pager first asks for the count, because getCount and getItem use
     * adapter without a null check.
     */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return adapter.getItem(position);
    }
}
