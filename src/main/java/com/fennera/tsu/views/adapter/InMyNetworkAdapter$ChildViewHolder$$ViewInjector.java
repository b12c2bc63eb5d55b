/*
 * Binds every view field of InMyNetworkAdapter.ChildViewHolder to the child of an inflated row
 * that carries the matching resource id, and clears those fields again. inject resolves each id
 * through the supplied ButterKnife.Finder against source and casts the result to the field's
 * declared type. reset sets the same 45 fields back to null. The holder's constructor reaches
 * inject through ButterKnife.inject, so the row layout must contain all 45 ids before a holder is
 * built. Each @InjectView field of the holder has one line in each method, in the holder's
 * declaration order.
 */
package com.fennera.tsu.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fennera.tsu.R;

public class InMyNetworkAdapter$ChildViewHolder$$ViewInjector {
  /**
   * Looks up each id in turn and stores the view into target. source is whatever object the finder
   * searches; here it is the row view passed to the holder's constructor. Lookups run top to
   * bottom, so a failure leaves the earlier fields of target set and the later ones untouched.
   */
  public static void inject(ButterKnife.Finder finder, final InMyNetworkAdapter.ChildViewHolder target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent. The third argument
    // is the text it uses to name the missing field, so a layout without second_line stops binding
    // at this first lookup.
    view = finder.findRequiredView(source, R.id.second_line, "field 'second_line'");
    // The cast throws ClassCastException if the layout declares a different widget class for this
    // id, so the layout's element types must match these field types.
    target.second_line = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.feedUser, "field 'user'");
    target.user = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserIndication, "field 'indication'");
    target.indication = (TextView) view;
    view = finder.findRequiredView(source, R.id.displayDate, "field 'date'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'profile'");
    target.profile = (ImageView) view;
    // The ids imageView1 to imageView8, textView1 to textView8, image1 to image8, name1 to name8
    // and layout_name_1 to layout_name_8 form eight numbered slots. The adapter fills slot n from
    // the n-th target, so each group must keep all eight ids.
    view = finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.imageView1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.imageView2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView3, "field 'imageView3'");
    target.imageView3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView4, "field 'imageView4'");
    target.imageView4 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView5, "field 'imageView5'");
    target.imageView5 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView6, "field 'imageView6'");
    target.imageView6 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView7, "field 'imageView7'");
    target.imageView7 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageView8, "field 'imageView8'");
    target.imageView8 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView3, "field 'textView3'");
    target.textView3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView4, "field 'textView4'");
    target.textView4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView5, "field 'textView5'");
    target.textView5 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView6, "field 'textView6'");
    target.textView6 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView7, "field 'textView7'");
    target.textView7 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView8, "field 'textView8'");
    target.textView8 = (TextView) view;
    view = finder.findRequiredView(source, R.id.image1, "field 'image1'");
    target.image1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image2, "field 'image2'");
    target.image2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image3, "field 'image3'");
    target.image3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image4, "field 'image4'");
    target.image4 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image5, "field 'image5'");
    target.image5 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image6, "field 'image6'");
    target.image6 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image7, "field 'image7'");
    target.image7 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image8, "field 'image8'");
    target.image8 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name1, "field 'name1'");
    target.name1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name2, "field 'name2'");
    target.name2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name3, "field 'name3'");
    target.name3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name4, "field 'name4'");
    target.name4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name5, "field 'name5'");
    target.name5 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name6, "field 'name6'");
    target.name6 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name7, "field 'name7'");
    target.name7 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name8, "field 'name8'");
    target.name8 = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_name_1, "field 'layout_name_1'");
    target.layout_name_1 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_2, "field 'layout_name_2'");
    target.layout_name_2 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_3, "field 'layout_name_3'");
    target.layout_name_3 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_4, "field 'layout_name_4'");
    target.layout_name_4 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_5, "field 'layout_name_5'");
    target.layout_name_5 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_6, "field 'layout_name_6'");
    target.layout_name_6 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_7, "field 'layout_name_7'");
    target.layout_name_7 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_name_8, "field 'layout_name_8'");
    target.layout_name_8 = (LinearLayout) view;
  }

  /**
   * Undoes inject by dropping every view reference the holder received. Reading any of these
   * fields before inject runs again yields null, and calling a method on it throws a
   * NullPointerException.
   */
  public static void reset(InMyNetworkAdapter.ChildViewHolder target) {
    target.second_line = null;
    target.user = null;
    target.indication = null;
    target.date = null;
    target.profile = null;
    target.imageView1 = null;
    target.imageView2 = null;
    target.imageView3 = null;
    target.imageView4 = null;
    target.imageView5 = null;
    target.imageView6 = null;
    target.imageView7 = null;
    target.imageView8 = null;
    target.textView1 = null;
    target.textView2 = null;
    target.textView3 = null;
    target.textView4 = null;
    target.textView5 = null;
    target.textView6 = null;
    target.textView7 = null;
    target.textView8 = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.image4 = null;
    target.image5 = null;
    target.image6 = null;
    target.image7 = null;
    target.image8 = null;
    target.name1 = null;
    target.name2 = null;
    target.name3 = null;
    target.name4 = null;
    target.name5 = null;
    target.name6 = null;
    target.name7 = null;
    target.name8 = null;
    target.layout_name_1 = null;
    target.layout_name_2 = null;
    target.layout_name_3 = null;
    target.layout_name_4 = null;
    target.layout_name_5 = null;
    target.layout_name_6 = null;
    target.layout_name_7 = null;
    target.layout_name_8 = null;
  }
}
