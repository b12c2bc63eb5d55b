/*
 * Binds the profile-bio screen's widgets to the activity's fields by id and attaches its click
 * handlers. Each handler is wrapped in a DebouncingOnClickListener, so rapid repeat taps collapse
 * into one call. inject must run after the layout is set, because every lookup is required and
 * fails when the id is absent; reset later drops the field references.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ProfileBioActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.start.ProfileBioActivity target, Object source) {
    View view;
    // The description text is what a failed required lookup reports, which is why it names both a
    // field and a method where one view serves two roles.
    view = finder.findRequiredView(source, R.id.error_message, "field 'error_message'");
    target.error_message = (TextView) view;
    // The bio field is taken from the view with id code, so the layout must give the bio input
    // that id.
    view = finder.findRequiredView(source, R.id.code, "field 'bio'");
    target.bio = (EditText) view;
    view = finder.findRequiredView(source, R.id.ab_title, "field 'ab_title'");
    target.ab_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageTop, "field 'profile' and method 'setPictureEdit'");
    target.profile = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.setPictureEdit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.imageTopAdd, "field 'addIcon' and method 'setPicture'");
    target.addIcon = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.setPicture(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.form_layout_scroll, "field 'form_layout_scroll'");
    target.form_layout_scroll = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.loading_login, "field 'loading_login'");
    target.loading_login = (CircularProgressBar) view;
    // The skip and back buttons get only click handlers, so reset has no field of theirs to clear.
    view = finder.findRequiredView(source, R.id.ab_skip, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.close();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * Clears only the fields; the listeners attached in inject stay on their views.
   */
  public static void reset(com.fennera.tsu.activities.start.ProfileBioActivity target) {
    target.error_message = null;
    target.bio = null;
    target.ab_title = null;
    target.profile = null;
    target.addIcon = null;
    target.form_layout_scroll = null;
    target.loading_login = null;
  }
}
