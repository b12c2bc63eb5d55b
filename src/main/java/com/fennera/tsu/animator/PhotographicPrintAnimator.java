/*
 * One ValueAnimator runs from 0 to 1, and on every frame it builds a fresh saturation matrix and
 * sets the image alpha on the wrapped ImageView. At the end the filter is dropped and alpha is set
 * to full, so the view is left showing the plain image. Each start call creates its own animator,
 * so two overlapping runs both write to the same view.
 */
package com.fennera.tsu.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Shows a freshly loaded image the way a photographic print develops: it fades in from
 * transparent grey to full colour.
 */
public class PhotographicPrintAnimator {

    private final ImageView imageView;

    public PhotographicPrintAnimator(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * The image is fully opaque halfway through and reaches full saturation at the end, when the
     * colour filter is removed.
     */
    public void start(int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0 gives greyscale and 1 gives the original colours, so the
                // colour rises in a straight line with the fraction.
                matrix.setSaturation(fraction);
                imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
                // Alpha uses twice the fraction, capped at 1. At fraction 0.25 this gives 255 ×
                // 0.5 = 127.5, which the cast cuts to 127; at 0.5 and later it is 255.
                imageView.setImageAlpha((int) (255 * Math.min(1f, 2 * fraction)));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The framework also calls onAnimationEnd after a cancel, so a cancelled run still
                // ends in full colour and full opacity.
                imageView.clearColorFilter();
                imageView.setImageAlpha(255);
            }
        });
        animator.start();
    }
}
