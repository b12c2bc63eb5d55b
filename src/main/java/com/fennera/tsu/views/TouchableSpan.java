/*
 * A ClickableSpan for text links that passes its stored clickedSpan string to a listener on click.
 * It draws in one of two colors, with no underline, depending on a pressed flag set from outside.
 * setPressed only changes the flag; the color changes at the next redraw.
 */
package com.fennera.tsu.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fennera.tsu.views.listener.TextLinkClickListener;

import java.lang.ref.WeakReference;

public class TouchableSpan extends ClickableSpan {
    private boolean mIsPressed;
    private int mNormalTextColor;
    private int mPressedTextColor;
    /**
     * Held weakly so the span does not keep the listener alive; clicks after it is collected are
     * dropped.
     */
    private WeakReference<TextLinkClickListener> mListener;
    private String clickedSpan;

    public TouchableSpan(TextLinkClickListener listener, String clickedSpan, int normalTextColor,
                         int pressedTextColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        this.clickedSpan = clickedSpan;
        mListener = new WeakReference<TextLinkClickListener>(listener);
    }

    @Override
    public void onClick(View textView) {
        if (mListener.get() != null) {
            mListener.get().onTextLinkClick(textView, clickedSpan);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Replaces the link color set by super and removes its underline.
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        ds.setUnderlineText(false);
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }
}
