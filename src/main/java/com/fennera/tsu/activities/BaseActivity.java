/*
 * Base for the app's activities, giving each one session and cookie access, keyboard control, one
 * reusable progress dialog, snackbars, Google Analytics tracking and animated activity starts.
 * onCreate creates the dialog and tracker; before it runs, the progress and tracking helpers skip
 * their work. Memory warnings are forwarded to Jaqen.
 */
package com.fennera.tsu.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennera.tsu.App;
import com.fennera.tsu.R;
import com.fennera.tsu.cookie.CookieFactory;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.views.CustomProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity{
  /**
   * Created once in onCreate and reused by every showProgress overload.
   */
  private CustomProgressDialog mProgress;
  /**
   * Set only in onDestroy and reported by the isDestroyed override.
   */
  private boolean isDestroyed;

  private static final String PROPERTY_ID = "UA-00000000-0";
  public static int GENERAL_TRACKER = 0;

  public enum TrackerName {
    APP_TRACKER // Tracker used only in this app.
  }

  /**
   * One Tracker per TrackerName, so getTracker configures GoogleAnalytics only on the first
   * request for a name.
   */
  HashMap<TrackerName, Tracker> mTrackers =
      new HashMap<TrackerName, Tracker>();

  private Tracker t;

  public SessionData data(){
    return SessionData.getInstance(this);
  }

  public CookieFactory cookies(){
    return ((App)this.getApplication()).getCookieFactory();
  }

  public void block(View view){
    // Intentionally empty
    return;
  }

  public void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = getCurrentFocus();
    // getCurrentFocus is null when nothing has focus; then there is no window token and nothing is
    // hidden.
    if (v != null) {
      inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  public boolean showKeyboard(View view){
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  public void showProgress(boolean cancelableOnTouchOutside, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnCancelListener cancelListener){
    // Only a hidden dialog is reconfigured and shown; a call while it is visible keeps the earlier
    // listeners. Passing null replaces the dismiss listener set in onCreate, so onProgressDismiss
    // will not run for that showing.
    if(mProgress != null && !mProgress.isShowing()) {
      mProgress.setCanceledOnTouchOutside(cancelableOnTouchOutside);
      mProgress.setOnDismissListener(onDismissListener);
      mProgress.setOnCancelListener(cancelListener);
      mProgress.show();
    }
  }

  public void showProgress(boolean cancelableOnTouchOutside, DialogInterface.OnDismissListener onDismissListener){
    showProgress(cancelableOnTouchOutside, onDismissListener, null);
  }

  public void showProgress(boolean cancelableOnTouchOutside, DialogInterface.OnCancelListener cancelListener){
    showProgress(cancelableOnTouchOutside, null, cancelListener);
  }

  /**
   * Overloads that do not take the flag default to cancelable on outside touch; e.g.
   * showProgress() becomes showProgress(true, null, null).
   */
  public void showProgress(DialogInterface.OnCancelListener cancelListener){
    showProgress(true, cancelListener);
  }

  public void showProgress(DialogInterface.OnDismissListener onDismissListener){
    showProgress(true, onDismissListener, null);
  }

  public void showProgress(boolean cancelableOnTouchOutside){
    showProgress(cancelableOnTouchOutside, null, null);
  }

  public void showProgress(){
    showProgress(true);
  }

  protected void onProgressDismiss(){
    mProgress.dismiss();
  }

  public void hideProgress(){
    if(mProgress != null && mProgress.isShowing()){
      mProgress.dismiss();
    }
  }

  public void showSnack(String text){
    Snackbar.with(this)
        .text(text)
        .type(SnackbarType.MULTI_LINE)
        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
        .textColor(this.getResources().getColor(R.color.white))
        .color(this.getResources().getColor(R.color.purple))
        .show(this);
  }

  public void trackGA(String category, String event, String label){
    // Nothing is sent before onCreate sets the tracker; null arguments are left unset on the hit.
    if(t != null) {
      HitBuilders.EventBuilder h = new HitBuilders.EventBuilder();
      if (category != null) {
        h.setCategory(category);
      }
      if (event != null) {
        h.setAction(event);
      }
      if (label != null) {
        h.setLabel(label);
      }
      t.send(h.build());
    }
  }

  public void trackScreen(String screen){
    if(t != null) {
      // The screen name stays on the shared tracker, so later hits also carry it until changed.
      t.setScreenName(screen);
      t.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  public void startActivitySliding(Intent intent){
    // Request code 500 marks a slide start and 501 a fade; onActivityResult uses them to choose
    // the return animation.
    startActivityForResult(intent, 500);
    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
  }

  public void startActivityFading(Intent intent){
    startActivityForResult(intent, 501);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    // Only 501 reverses the fade; any other code, including those from subclasses' own
    // startActivityForResult calls, plays the reverse slide.
    if(requestCode == 501){
      overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }else{
      overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    t = this.getTracker(TrackerName.APP_TRACKER);
    mProgress = new CustomProgressDialog(this);
    mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        onProgressDismiss();
      }
    });
  }

  @Override
  public boolean isDestroyed(){
    return isDestroyed;
  }

  @Override
  protected void onDestroy(){
    // Raised before teardown so isDestroyed already reports true while the dialog is dismissed.
    isDestroyed = true;
    if(mProgress != null){
      mProgress.dismiss();
    }
    this.hideProgress();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  synchronized public Tracker getTracker(TrackerName trackerId) {
    // Synchronized so two callers cannot both create a tracker for one name. The first call also
    // sets an 8-second local dispatch period and automatic activity reports for the whole
    // application.
    if (!mTrackers.containsKey(trackerId)) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analytics.setLocalDispatchPeriod(8);
      analytics.enableAutoActivityReports(this.getApplication());

      Tracker t = analytics.newTracker(PROPERTY_ID);

      mTrackers.put(trackerId, t);
    }
    return mTrackers.get(trackerId);
  }

  @Override
  public void onLowMemory(){
    super.onLowMemory();
    // Memory signals reach Jaqen after the framework's own handling.
    Jaqen.onLowMemory();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    Jaqen.onTrimMemory(level);
  }
}
