/*
 * Connects the bottom-navigation activity's fields to the views of its inflated layout, wires
 * their click handlers, and can later drop those field references. inject looks up each view by
 * resource id through the given Finder, casts it to the field's widget type and, for clickable
 * views, attaches a debounced listener that calls the matching activity method. reset sets to null
 * every field that inject assigns, in the same order, and leaves the listeners in place. Every
 * lookup is required, so inject belongs after the layout is set; the search button gets a handler
 * but no field.
 */
package com.fennera.tsu.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagerSlidingTabStrip;
import com.fennera.tsu.views.SpTextViewAutoScale;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BottomNavActivity$$ViewInjector {
  /**
   * Each step reuses the single view local: find the required view, cast it to the field's type
   * and store it, then attach a listener if the view has a handler. The text passed with each
   * lookup names the field and method, so a missing id can be reported by name. A view of a
   * different class at that id in the layout fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final BottomNavActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_top, "field 'mTopBar'");
    target.mTopBar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = (SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.toolbar_bottom, "field 'mBottomBar'");
    target.mBottomBar = (LinearLayout) view;
    // When a view has both a field and a handler, the field is assigned first and the listener
    // added after. The anonymous listener reads target only when clicked, which is why the
    // parameter is final. The debouncing base ignores further clicks until the main thread runs
    // its next queued message, so a double tap calls the handler once.
    view = finder.findRequiredView(source, R.id.ab_notif, "field 'ab_notif' and method 'showNotifs'");
    target.ab_notif = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showNotifs();
        }
      });
    // The badge uses the app's own auto-scaling text view, so the layout must declare that class
    // at this id or the cast fails.
    view = finder.findRequiredView(source, R.id.ab_notif_nb, "field 'ab_notif_nb'");
    target.ab_notif_nb = (SpTextViewAutoScale) view;
    view = finder.findRequiredView(source, R.id.ab_message, "field 'ab_message' and method 'OpenMessages'");
    target.ab_message = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenMessages();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_home, "field 'ab_home' and method 'OpenHome'");
    target.ab_home = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenHome();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_discover, "field 'ab_discover' and method 'OpenDiscover'");
    target.ab_discover = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenDiscover();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_new_post, "field 'ab_new_post' and method 'OpenCreate'");
    target.ab_new_post = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenCreate();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_stats, "field 'ab_stats' and method 'OpenStatsAndAnalytics'");
    target.ab_stats = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenStatsAndAnalytics();
        }
      });
    // A tap on the logo reaches goTop, which scrolls only the home page back to its top.
    view = finder.findRequiredView(source, R.id.ab_logo, "field 'ab_logo' and method 'goTop'");
    target.ab_logo = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goTop();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_profile, "field 'ab_profile' and method 'OpenProfile'");
    target.ab_profile = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenProfile();
        }
      });
    // The bank label shares OpenStatsAndAnalytics with ab_stats, so both views lead to the same
    // page; changing one handler changes both.
    view = finder.findRequiredView(source, R.id.ab_profile_bank, "field 'ab_profile_bank' and method 'OpenStatsAndAnalytics'");
    target.ab_profile_bank = (TextView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenStatsAndAnalytics();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_profile_title, "field 'ab_profile_title'");
    target.ab_profile_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.beta, "field 'beta'");
    target.beta = (TextView) view;
    view = finder.findRequiredView(source, R.id.ab_setting, "field 'ab_setting' and method 'OpenSetting'");
    target.ab_setting = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenSetting();
        }
      });
    // The layout id ab_create_group fills the field named ab_create; the id and field name differ,
    // so a rename has to be searched under both.
    view = finder.findRequiredView(source, R.id.ab_create_group, "field 'ab_create' and method 'createGroup'");
    target.ab_create = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createGroup();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_create_gif, "field 'ab_create_gif' and method 'OpenGif'");
    target.ab_create_gif = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenGif();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_create_camera, "field 'ab_create_camera' and method 'OpenCamera'");
    target.ab_create_camera = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenCamera();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_create_gallery, "field 'ab_create_gallery' and method 'OpenGallery'");
    target.ab_create_gallery = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenGallery();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_create_text, "field 'ab_create_text' and method 'OpenText'");
    target.ab_create_text = (ImageView) view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenText();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_create_layout, "field 'ab_create_layout'");
    target.ab_create_layout = (RelativeLayout) view;
    // The blur backdrop is stored as a plain View, so no cast is needed; tapping it calls
    // CloseCreate, which closes the create overlay.
    view = finder.findRequiredView(source, R.id.ab_create_blur, "field 'ab_create_blur' and method 'CloseCreate'");
    target.ab_create_blur = view;
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.CloseCreate();
        }
      });
    // The tab strip, both pagers and the content frame get no handlers; the activity only switches
    // their visibility per page.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.viewPagerDiscover, "field 'viewPagerDiscover'");
    target.viewPagerDiscover = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.viewPagerAnalytics, "field 'viewPagerAnalytics'");
    target.viewPagerAnalytics = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.content_frame, "field 'content_frame'");
    target.content_frame = (FrameLayout) view;
    // ab_search has a handler but no field, so only its listener is attached and reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.ab_search, "method 'OpenSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OpenSearch();
        }
      });
  }

  /**
   * Nulls the same 27 fields inject fills, so the activity no longer references the views. The
   * listeners stay on the views and still point at target until the views themselves are released.
   */
  public static void reset(BottomNavActivity target) {
    target.mTopBar = null;
    target.progressBar = null;
    target.mBottomBar = null;
    target.ab_notif = null;
    target.ab_notif_nb = null;
    target.ab_message = null;
    target.ab_home = null;
    target.ab_discover = null;
    target.ab_new_post = null;
    target.ab_stats = null;
    target.ab_logo = null;
    target.ab_profile = null;
    target.ab_profile_bank = null;
    target.ab_profile_title = null;
    target.beta = null;
    target.ab_setting = null;
    target.ab_create = null;
    target.ab_create_gif = null;
    target.ab_create_camera = null;
    target.ab_create_gallery = null;
    target.ab_create_text = null;
    target.ab_create_layout = null;
    target.ab_create_blur = null;
    target.tabs = null;
    target.viewPagerDiscover = null;
    target.viewPagerAnalytics = null;
    target.content_frame = null;
  }
}
