package com.fennera.tsu.views.graphview.compatible;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Platform ScaleGestureDetector that forwards scale events to the given
 * listener, passing the given detector instead of itself.
 */
@SuppressLint("NewApi")
public class RealScaleGestureDetector extends android.view.ScaleGestureDetector {

	/**
	 * The platform detector reports scale events, but the listener is always handed
	 * fakeScaleGestureDetector.
	 */
	public RealScaleGestureDetector(Context context, final android.view.ScaleGestureDetector fakeScaleGestureDetector,
			final android.view.ScaleGestureDetector.SimpleOnScaleGestureListener fakeListener) {
		super(context, new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {

			// Only onScale is forwarded; begin and end events keep the
			// SimpleOnScaleGestureListener defaults.
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				return fakeListener.onScale(fakeScaleGestureDetector);
			}});
	}

}
