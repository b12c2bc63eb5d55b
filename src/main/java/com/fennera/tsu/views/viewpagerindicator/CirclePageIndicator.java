/*
 * Registers itself as a page-change listener on a ViewPager, records the page being scrolled and
 * the scroll fraction, and redraws one circle per adapter page. Every page event is also passed on
 * to an optional second listener set through setOnPageChangeListener. setViewPager must be called
 * before setCurrentItem, which uses the pager directly, and before any drawing shows circles.
 */
package com.fennera.tsu.views.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles, one per page, centred in the view: pages are pale circles, and a white circle
 * follows the current page while the pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels, fixed at construction as 4 dp for the screen density.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * How far the scroll has moved from currentPage towards the next page, from 0 up to but not
     * including 1; it is added to currentPage to place the white circle.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unregisters from the previous pager so its scrolling no longer moves this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Read at once so the first draw places the white circle before any scroll callback
        // arrives.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Set here so the white circle moves without waiting for a scroll callback; pageOffset
        // keeps its last value.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        listener = onPageChangeListener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the scroll. Example: offset 0.5 between pages 1 and
        // 2 puts the white circle halfway between circles 1 and 2.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage is not changed here; it follows onPageScrolled only.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The height wraps the circles; the width is what the parent gives.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2 the radius is 8 px, so the height is 16 px, plus top and bottom
        // padding, plus one pixel.
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No pager, no adapter and an empty adapter all draw nothing.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart, which leaves one radius of space between neighbouring
        // circles.
        float gap = 3 * radius;
        // Centres the row horizontally, as the span from the first centre to the last is gap ×
        // (count − 1). Example: width 200, radius 4 and 3 pages give gap 12 and left 88, with
        // centres at 88, 100 and 112.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        // Vertical middle of the area inside the top and bottom padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(0x80FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, centerY, radius, paint);
        }
        paint.setColor(Color.WHITE);
        // Drawn last, so it covers the pale circle under it and slides between circles as
        // pageOffset grows.
        canvas.drawCircle(left + (currentPage + pageOffset) * gap, centerY, radius, paint);
    }
}
