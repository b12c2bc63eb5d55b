/*
 * Tracks one pressed TouchableSpan per gesture: DOWN finds the span under the finger and marks it
 * pressed, and any later event clears it unless it is a MOVE that stays on that span. Opening the
 * link is still done by LinkMovementMethod through the super call.
 */
package com.fennera.tsu.views;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that also shows the pressed state of the TouchableSpan under the finger,
 * until the finger leaves it or is lifted.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * One shared instance, created lazily, so pressedSpan belongs to whichever TextView was
     * touched last.
     */
    private static LinkTouchMovementMethod instance;
    private TouchableSpan pressedSpan;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(textView, spannable, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
            }
        } else if (pressedSpan != null && (action != MotionEvent.ACTION_MOVE || getPressedSpan(textView, spannable, event) != pressedSpan)) {
            pressedSpan.setPressed(false);
            pressedSpan = null;
        }
        // Redraws so the span's new pressed state is shown.
        textView.invalidate();
        return super.onTouchEvent(textView, spannable, event);
    }

    private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        // Turns view coordinates into layout coordinates by removing padding and adding scroll.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        TouchableSpan[] spans = spannable.getSpans(offset, offset, TouchableSpan.class);
        // Where spans overlap, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
