/*
 * Binds the views of an inflated layout into CreatePostFragmentNew's package-visible fields and
 * attaches click handlers that forward to the fragment's methods; reset later clears those fields.
 * inject runs once the layout exists, because the fragment calls ButterKnife.inject right after
 * inflating in onCreateView. Every lookup goes through findRequiredView, so the layout has to
 * contain each id listed here, and each cast has to match the view class the layout declares, or
 * binding fails at once instead of leaving a null field.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class CreatePostFragmentNew$$ViewInjector {
  /**
   * Walks the ids in a fixed order: find the view in source, cast it to the field's type, store it
   * on target, and add a listener where a method is bound. The single local view is reassigned at
   * every lookup, so each listener has to be attached right after its own lookup. The quoted text
   * names the field or method and is what findRequiredView reports when the id is absent from the
   * layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.CreatePostFragmentNew target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.postContent, "field 'postContent'");
    target.postContent = (com.fennera.tsu.views.MentionEnableTextView) view;
    view = finder.findRequiredView(source, R.id.privacyBtn, "field 'privacyBtn'");
    target.privacyBtn = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (android.widget.TextView) view;
    // The preview image is both stored and clickable; a tap calls editImage, which opens the
    // editor only when the current attachment is not a GIF.
    view = finder.findRequiredView(source, R.id.postImageView, "field 'postImageView' and method 'editImage'");
    target.postImageView = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.editImage();
        }
      });
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.feedUser, "field 'feedUser'");
    target.feedUser = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserIndication, "field 'feedUserIndication'");
    target.feedUserIndication = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserRecipient, "field 'feedUserRecipient'");
    target.feedUserRecipient = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.share_facebook, "field 'share_facebook' and method 'switchFacebookShare'");
    target.share_facebook = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.switchFacebookShare();
        }
      });
    view = finder.findRequiredView(source, R.id.editImage, "field 'editImage'");
    target.editImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.share_sms, "field 'share_sms' and method 'switchSMSShare'");
    target.share_sms = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.switchSMSShare();
        }
      });
    view = finder.findRequiredView(source, R.id.share_twitter, "field 'share_twitter' and method 'switchTwitterShare'");
    target.share_twitter = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.switchTwitterShare();
        }
      });
    view = finder.findRequiredView(source, R.id.addTitleBtn, "field 'addTitleBtn' and method 'addTitle'");
    target.addTitleBtn = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addTitle();
        }
      });
    view = finder.findRequiredView(source, R.id.deleteImage, "field 'deleteImage' and method 'deleteImage'");
    target.deleteImage = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.deleteImage();
        }
      });
    view = finder.findRequiredView(source, R.id.cameraBtn, "field 'cameraBtn' and method 'pickCamera'");
    target.cameraBtn = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // pickCamera is the only handler that receives the clicked view, because the fragment
          // uses it to anchor the pick-from popup menu.
          target.pickCamera(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.postTitle, "field 'postTitle'");
    target.postTitle = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.layout_title, "field 'layout_title'");
    target.layout_title = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_image, "field 'layout_image'");
    target.layout_image = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.divider_title, "field 'divider_title'");
    // divider_title and loading_publish are declared as plain View, so no cast is needed here.
    target.divider_title = view;
    view = finder.findRequiredView(source, R.id.title_link, "field 'title_link'");
    target.title_link = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.text_link, "field 'text_link'");
    target.text_link = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.link_link, "field 'link_link'");
    target.link_link = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.chose_previous_preview, "field 'chose_previous_preview'");
    target.chose_previous_preview = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.chose_next_preview, "field 'chose_next_preview'");
    target.chose_next_preview = (android.widget.ImageView) view;
    // The id layout_link is stored in the field named link_layout; renaming either side must keep
    // this pairing.
    view = finder.findRequiredView(source, R.id.layout_link, "field 'link_layout'");
    target.link_layout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.loading_publish, "field 'loading_publish'");
    target.loading_publish = view;
    view = finder.findRequiredView(source, R.id.publish, "field 'publish' and method 'publish'");
    target.publish = (android.widget.Button) view;
    // publish() posts only while the fragment's enablePost flag is true, so this listener does
    // nothing while a request is in flight.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.publish();
        }
      });
    view = finder.findRequiredView(source, R.id.imageGif, "field 'imageGif'");
    target.imageGif = (com.fennera.tsu.views.ResizableImageViewGif) view;
    // removeTitle and remove_link are looked up only to attach listeners; they have no field, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.removeTitle, "method 'removeTitle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.removeTitle();
        }
      });
    view = finder.findRequiredView(source, R.id.remove_link, "method 'removeLink'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.removeLink();
        }
      });
  }

  /**
   * Sets every field that inject filled back to null so the fragment keeps no view references; the
   * listeners stay on the views and still refer to target.
   */
  public static void reset(com.fennera.tsu.fragments.CreatePostFragmentNew target) {
    target.postContent = null;
    target.privacyBtn = null;
    target.location = null;
    target.postImageView = null;
    target.userImage = null;
    target.feedUser = null;
    target.feedUserIndication = null;
    target.feedUserRecipient = null;
    target.share_facebook = null;
    target.editImage = null;
    target.share_sms = null;
    target.share_twitter = null;
    target.addTitleBtn = null;
    target.deleteImage = null;
    target.cameraBtn = null;
    target.postTitle = null;
    target.layout_title = null;
    target.layout_image = null;
    target.divider_title = null;
    target.title_link = null;
    target.text_link = null;
    target.link_link = null;
    target.chose_previous_preview = null;
    target.chose_next_preview = null;
    target.link_layout = null;
    target.loading_publish = null;
    target.publish = null;
    target.imageGif = null;
  }
}
