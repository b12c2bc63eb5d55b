/*
 * Keeps the layout's text size as a base. Whenever the text or the view's width changes, it
 * shrinks the size in proportion to how far the text overflows the space between the compound
 * paddings. When the text fits, it puts the base size back.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text below the size set in the layout when the text would not fit its
 * width, for example a count badge of fixed size showing "999".
 */
public class SpTextViewAutoScale extends TextView {

    /**
     * Pixel size read once after the superclass has applied the layout attributes. Every fit
     * starts from it, so repeated changes never shrink an already shrunk size again.
     */
    private final float baseTextSize;

    public SpTextViewAutoScale(Context context) {
        this(context, null);
    }

    public SpTextViewAutoScale(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SpTextViewAutoScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before the first layout, so this has no effect until onSizeChanged
        // supplies a width.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    /**
     * Before the first layout (no width) and while the constructor runs (no base size), nothing
     * is changed.
     */
    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || baseTextSize == 0) {
            return;
        }
        // A copy is measured at the base size, so the view's own paint and its current size are
        // left as they are.
        Paint paint = new Paint(getPaint());
        paint.setTextSize(baseTextSize);
        float textWidth = paint.measureText(getText().toString());
        // The scale is available / textWidth. For example, a 30 px base, 60 px available and text
        // measuring 90 px give 30 * 60 / 90 = 20 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth > available ? baseTextSize * available / textWidth : baseTextSize);
    }
}
