/*
 * Sizes the view from two numbers the caller sets, not from the drawable, so the space is reserved
 * before loading. Each setter requests a new layout so onMeasure runs again with the new values.
 * The width is resolved against the parent's spec and the height is scaled from it.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the proportions of the image it is going to show before the image is
 * loaded: its width is the fixed width within what the parent allows, and its height follows the
 * fixed width/height ratio.
 */
public class ResizableImageView extends ImageView {

    /**
     * Zero until set; while either size is zero or below, the fixed sizing is off.
     */
    private int fixedWidth;
    private int fixedHeight;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
        // Without a new layout the view would keep its last measured size until something else
        // asked for a layout.
        requestLayout();
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
        requestLayout();
    }

    /**
     * Without both sizes the view measures as a plain ImageView. For example, a 1000x500 image in
     * a 600 px wide parent measures 600x300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            // Under an EXACTLY spec this is the parent's size; under AT_MOST it is the smaller of
            // the two; under UNSPECIFIED it is fixedWidth.
            int width = resolveSize(fixedWidth, widthMeasureSpec);
            // The long product keeps large sizes from overflowing int, and the height spec is
            // ignored. For example, fixed 800x600 under an exact 400 px width gives 400 * 600 /
            // 800 = 300.
            setMeasuredDimension(width, (int) ((long) width * fixedHeight / fixedWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
