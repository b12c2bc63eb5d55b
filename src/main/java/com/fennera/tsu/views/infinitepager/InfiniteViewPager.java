/*
 * Shifts every requested item by an offset that is a multiple of the real page count. Callers can
 * then number pages from 0 while the pager itself sits far from position 0, with room to scroll
 * either way.
 */
package com.fennera.tsu.views.infinitepager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter. Item numbers are counted from a starting page far from
 * position 0, so the pager can be swiped backwards from the first page as well as forwards past
 * the last.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Lands on the first real page at the offset position rather than at raw position 0.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        // Callers pass real page numbers. Example: with 4 real pages the offset is 400, so item 2
        // becomes position 402, which the wrapped adapter shows as page 402 % 4 = 2.
        super.setCurrentItem(getOffsetAmount() + item);
    }

    /**
     * A multiple of the real count, so that item 0 shows the first real page.
     */
    private int getOffsetAmount() {
        // Any other adapter gets an offset of 0, so the pager then behaves like a plain ViewPager.
        return getAdapter() instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100 : 0;
    }
}
