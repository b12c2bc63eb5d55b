/*
 * Adds autoplay to the fixed-ratio sizing. Every drawable set through setImageDrawable is started
 * right after the superclass installs it.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * ResizableImageView for animated GIFs: an animated drawable starts playing when it is set.
 */
public class ResizableImageViewGif extends ResizableImageView {

    public ResizableImageViewGif(Context context) {
        super(context);
    }

    public ResizableImageViewGif(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageViewGif(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Drawables that are not Animatable are shown as they are, without any extra step.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
