/*
 * Wires three views of a TrimVideoActivity into its fields and routes taps on two further views to
 * its save and back handlers. reset clears those three fields again.
 */
package com.fennera.tsu.videocreator;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TrimVideoActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final TrimVideoActivity target, Object source) {
        View view;
        // Each lookup fails with the quoted description if the view is absent, so every binding
        // here is mandatory.
        view = finder.findRequiredView(source, 2131755393, "field \'preview\'");
        target.preview = (TextureVideoView)view;
        view = finder.findRequiredView(source, 2131755394, "field \'trimView\'");
        target.trimView = (VideoTrimView)view;
        view = finder.findRequiredView(source, 2131755356, "field \'progressBar\'");
        target.progressBar = (ProgressBar)view;
        // The tapped view itself is handed to saveClicked, which hides it while the trim runs.
        view = finder.findRequiredView(source, 2131755290, "method \'saveClicked\'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.saveClicked(p0);
              }
            });
        view = finder.findRequiredView(source, 2131755392, "method \'backClicked\'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.backClicked();
              }
            });
    }

    /**
     * Only the view fields are nulled; the click listeners stay on their views.
     */
    public static void reset(TrimVideoActivity target) {
        target.preview = null;
        target.trimView = null;
        target.progressBar = null;
    }
}
