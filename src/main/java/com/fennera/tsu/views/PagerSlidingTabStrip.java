/*
 * setViewPager registers the private PageListener and rebuilds one equal-weight tab per adapter
 * page. From then on the listener stores the pager's position and scroll offset, which onDraw
 * reads to place the indicator, and it marks the selected tab on each selection. Every pager event
 * also goes to an optional delegate after the strip has updated.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.tsu.R;

/**
 * Row of tabs, one per page of a ViewPager, sharing the width equally, with an indicator line
 * under the current tab that follows the pager while it scrolls. A tap on a tab shows its page.
 * The tab is the page title, or the view built by an adapter that implements
 * OnCreateTabViewContent.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tabs in a row; a child's index is its page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * 3 dp in pixels, rounded.
     */
    private final int indicatorHeight;
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Page the indicator starts from; currentPositionOffset is the fraction from 0 to 1 it has
     * moved towards the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the row to the strip's width, so the equal weights split the whole width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(getResources().getColor(R.color.green_tsu));
    }

    /**
     * Builds the tabs from the pager's current adapter, so it is called again after the adapter
     * changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from an earlier pager so its events stop moving this strip.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager must already have an adapter; its page count is read only here.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof OnCreateTabViewContent) {
                tab = ((OnCreateTabViewContent) adapter).buildTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share, whatever its content.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelectedTab();
        invalidate();
    }

    /**
     * The listener gets the pager's events after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private void updateSelectedTab() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
    }

    /**
     * While the pager scrolls, the indicator slides from the current tab towards the next one by
     * the scroll offset.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the time before tabs exist and any position beyond the last tab.
        if (currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: tabs at 0–200 and 200–400 px with offset 0.25 give an indicator from 50 to 250.
        if (currentPositionOffset > 0 && currentPosition + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // Drawn along the strip's bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the scroll, so the offset always points towards
            // position + 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0;
            // Only a selection changes the selected tab; scrolling moves just the indicator.
            updateSelectedTab();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The strip does not use this event and only passes it on.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Implemented by a pager adapter that builds its own tab views.
     */
    public interface OnCreateTabViewContent {
        View buildTabView(int position);
    }
}
