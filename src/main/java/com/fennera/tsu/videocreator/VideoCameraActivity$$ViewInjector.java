/*
 * Binds the twelve views of a VideoCameraActivity to its fields and routes taps on five of them
 * (flip, flash, reset, close and grid toggle) to the matching activity methods. reset nulls the
 * twelve fields again. The lookups run in a fixed sequence, and each one replaces the local view
 * variable once its field and listener are set.
 */
package com.fennera.tsu.videocreator;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingRecyclerView;

public class VideoCameraActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final VideoCameraActivity target, Object source) {
        View view;
        // The description string names the field and method bound to this view and appears in the
        // failure raised when the view is absent.
        view = finder.findRequiredView(source, R.color.common_signin_btn_text_light, "field \'mFlipCameraView\' and method \'flip\'");
        target.mFlipCameraView = view;
        // Taps go through ButterKnife's debouncing listener, which ignores further taps until its
        // re-enable step has run on the main thread.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.flip();
              }
            });
        view = finder.findRequiredView(source, R.color.abc_secondary_text_material_dark, "field \'mVideoRecorderView\'");
        // Only some views are cast to a concrete type; the rest stay plain View because the
        // activity only changes their visibility or listens for taps.
        target.mVideoRecorderView = (VideoRecorderView)view;
        view = finder.findRequiredView(source, R.color.color_selector_white_to_gray, "field \'mFlashView\' and method \'toggleFlash\'");
        target.mFlashView = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.toggleFlash();
              }
            });
        view = finder.findRequiredView(source, R.color.common_signin_btn_text_dark, "field \'mSpaceFlashView\'");
        target.mSpaceFlashView = view;
        // The camera button gets no click listener here; the activity drives recording through its
        // counter listener instead.
        view = finder.findRequiredView(source, R.color.date_picker_selector, "field \'mCameraButton\'");
        target.mCameraButton = (VideoCounterView)view;
        view = finder.findRequiredView(source, R.color.color_selector_gray_to_green, "field \'mResetGifButton\' and method \'resetVideo\'");
        target.mResetGifButton = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.resetVideo();
              }
            });
        view = finder.findRequiredView(source, R.color.color_selector_green_to_white, "field \'mCloseGifCreationView\' and method \'close\'");
        target.mCloseGifCreationView = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.close();
              }
            });
        view = finder.findRequiredView(source, R.color.color_selector_light_gray_to_gray, "field \'mGridShowView\' and method \'toggleGridDisplay\'");
        target.mGridShowView = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.toggleGridDisplay();
              }
            });
        view = finder.findRequiredView(source, R.color.abc_secondary_text_material_light, "field \'mGridView\'");
        target.mGridView = view;
        view = finder.findRequiredView(source, R.color.vpi__background_holo_dark, "field \'mGifProgressBar\'");
        target.mGifProgressBar = (ProgressBar)view;
        view = finder.findRequiredView(source, R.color.sb__text_color, "field \'mListView\'");
        target.mListView = (PagingRecyclerView)view;
        // The reel title is looked up by the id select_reel, the same id its field annotation
        // declares.
        view = finder.findRequiredView(source, R.id.select_reel, "field \'mReelTitle\'");
        target.mReelTitle = (TextView)view;
    }

    /**
     * The click listeners set in inject remain on their views; only the field references are
     * dropped.
     */
    public static void reset(VideoCameraActivity target) {
        target.mFlipCameraView = null;
        target.mVideoRecorderView = null;
        target.mFlashView = null;
        target.mSpaceFlashView = null;
        target.mCameraButton = null;
        target.mResetGifButton = null;
        target.mCloseGifCreationView = null;
        target.mGridShowView = null;
        target.mGridView = null;
        target.mGifProgressBar = null;
        target.mListView = null;
        target.mReelTitle = null;
    }
}
