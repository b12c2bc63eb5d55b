/*
 * Binds PictureDetailsActivity's four fields by id, casting each view to its declared type, and
 * reset sets them back to null. No click handlers are wired here, because the activity attaches
 * its own listeners after injection.
 */
package com.fennera.tsu.activities.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.fennera.tsu.R;

public class PictureDetailsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PictureDetailsActivity target, Object source) {
    View view;
    // The id imageView maps to field mImageView, so the description names the field, not the id.
    view = finder.findRequiredView(source, R.id.imageView, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.closeBtn, "field 'close'");
    target.close = (ImageView) view;
    view = finder.findRequiredView(source, R.id.topLevelLayout, "field 'mTopLevelLayout'");
    target.mTopLevelLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.more_info, "field 'mMoreInfos'");
    target.mMoreInfos = (RelativeLayout) view;
  }

  public static void reset(PictureDetailsActivity target) {
    target.mImageView = null;
    target.close = null;
    target.mTopLevelLayout = null;
    target.mMoreInfos = null;
  }
}
