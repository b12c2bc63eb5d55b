/*
 * Binds the five views of an invite-friend row to InviteFriendToGroupAdapter.ChildViewHolder, and
 * clears them again. inject finds each view by id through the ButterKnife finder and casts it to
 * the field's type. reset nulls every field, so the holder drops its references to the row.
 */
package com.fennera.tsu.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fennera.tsu.R;

public class InviteFriendToGroupAdapter$ChildViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.views.adapter.InviteFriendToGroupAdapter.ChildViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageView1, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.hashtag, "field 'hashtag'");
    target.hashtag = (TextView) view;
    // The selection marker, image_invite, is kept as a plain View, and findRequiredView fails if
    // the row lacks this id.
    view = finder.findRequiredView(source, R.id.image_invite, "field 'selected'");
    target.selected = view;
  }

  public static void reset(com.fennera.tsu.views.adapter.InviteFriendToGroupAdapter.ChildViewHolder target) {
    target.textView2 = null;
    target.imageView = null;
    target.textView1 = null;
    target.hashtag = null;
    target.selected = null;
  }
}
