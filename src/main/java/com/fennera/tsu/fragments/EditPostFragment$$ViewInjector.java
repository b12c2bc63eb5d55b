/*
 * Binds the post editing screen to its layout. inject finds the post text, privacy icon, location,
 * author image and name, recipient labels, loading indicator and publish button, and stores each
 * on the target. The publish button also gets a debounced click listener that calls publish.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;
import com.fennera.tsu.views.MentionEnableTextView;

public class EditPostFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.EditPostFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.postContent, "field 'postContent'");
    target.postContent = (MentionEnableTextView) view;
    view = finder.findRequiredView(source, R.id.privacyBtn, "field 'privacyBtn'");
    target.privacyBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (TextView) view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.feedUser, "field 'feedUser'");
    target.feedUser = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserIndication, "field 'feedUserIndication'");
    target.feedUserIndication = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserRecipient, "field 'feedUserRecipient'");
    target.feedUserRecipient = (TextView) view;
    view = finder.findRequiredView(source, R.id.loading_publish, "field 'loading_publish'");
    target.loading_publish = view;
    // One lookup serves both the publishButton field and the publish click handler.
    view = finder.findRequiredView(source, R.id.publish, "field 'publishButton' and method 'publish'");
    target.publishButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.publish();
        }
      });
  }

  /**
   * All nine bound fields are cleared, but the listener stays on the publish button.
   */
  public static void reset(com.fennera.tsu.fragments.EditPostFragment target) {
    target.postContent = null;
    target.privacyBtn = null;
    target.location = null;
    target.userImage = null;
    target.feedUser = null;
    target.feedUserIndication = null;
    target.feedUserRecipient = null;
    target.loading_publish = null;
    target.publishButton = null;
  }
}
