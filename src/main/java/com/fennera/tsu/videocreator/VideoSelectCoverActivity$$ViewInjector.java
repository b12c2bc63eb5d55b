/*
 * Binds the activity's video view and seek bar by view id from the given source, and routes taps
 * on the done button to saveCover through a listener that ignores rapid repeat clicks. reset
 * clears both bound fields.
 */
package com.fennera.tsu.videocreator;

import android.view.View;

import butterknife.ButterKnife;

public class VideoSelectCoverActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.videocreator.VideoSelectCoverActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131755288, "field 'videoView'");
    target.videoView = (com.fennera.tsu.videocreator.TextureVideoView) view;
    view = finder.findRequiredView(source, 2131755289, "field 'seekBar'");
    target.seekBar = (android.widget.SeekBar) view;
    // The done button itself is not stored on the target; only its click is wired.
    view = finder.findRequiredView(source, 2131755290, "method 'saveCover'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.saveCover(p0);
        }
      });
  }

  public static void reset(com.fennera.tsu.videocreator.VideoSelectCoverActivity target) {
    target.videoView = null;
    target.seekBar = null;
  }
}
