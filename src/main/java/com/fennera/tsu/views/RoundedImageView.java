/*
 * An ImageView that shows bitmaps through a RoundedBitmapDrawable with a corner radius of half the
 * longer side, so a square bitmap is drawn as a circle. Only setImageBitmap and setImageURI are
 * rounded; setImageDrawable and setImageResource are not overridden and show drawables unchanged.
 * Each constructor switches the view to a software layer.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
	
	public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
	
	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        // Only a BitmapDrawable exposes a bitmap to round; other drawable types stay as loaded.
        if (getDrawable() instanceof BitmapDrawable)
        {
            setImageDrawable(getRoundedCornerBitmap(((BitmapDrawable) getDrawable()).getBitmap()));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears the image instead of reaching getRoundedCornerBitmap.
        super.setImageDrawable(bm == null ? null : getRoundedCornerBitmap(bm));
    }

    private Drawable getRoundedCornerBitmap(Bitmap bitmap) {
    	RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
    	// A 200 by 100 bitmap gets radius 100.
    	drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
    	drawable.setAntiAlias(true);
    	return drawable;
    }
}
