/*
 * Stacks two ImageViews in a FrameLayout: the picture, which fills the view, and a badge anchored
 * at the bottom end. Callers load both images through the getters, and onMeasure resizes the badge
 * before every measure pass.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A user's picture with a status badge (verified, charity, admin) in its bottom corner. The badge
 * is a third of the picture's width and stays hidden until Utils.setImageProfile shows it.
 */
public class ProfileImageView extends FrameLayout {

    private final ImageView profile;
    private final ImageView check;

    public ProfileImageView(Context context) {
        this(context, null);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        profile = new ImageView(context);
        addView(profile, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        check = new ImageView(context);
        check.setVisibility(GONE);
        // WRAP_CONTENT is only a starting value; onMeasure overwrites both sides.
        addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public ImageView getProfile() {
        return profile;
    }

    public ImageView getCheck() {
        return check;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams params = (LayoutParams) check.getLayoutParams();
        // Example: an exact 96 px width gives a 32×32 badge. It is set before super.onMeasure so
        // this same pass measures the badge at the new size; the height spec plays no part.
        params.width = params.height = MeasureSpec.getSize(widthMeasureSpec) / 3;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
