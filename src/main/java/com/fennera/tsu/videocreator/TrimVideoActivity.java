/*
 * Lets the user pick a window of a long video, previews that window in a loop, cuts it out with
 * FFmpeg and hands the result to VideoCameraActivity, whose outcome becomes this screen's result.
 * onCreate reads the source Uri, and when the clip runs 15 seconds or less it forwards the
 * original path at once. Otherwise the trim view's listener updates the shared start and end
 * fields that both the looping preview and the save path read. Saving shows the progress bar,
 * loads the FFmpeg binary, runs the trim command into newVideoTrimFile and, on success, opens the
 * next screen with the trimmed file.
 */
package com.fennera.tsu.videocreator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

public class TrimVideoActivity extends BaseActivity {
    /**
     * Intent extra carrying the Uri of the video to trim; onCreate reads it twice.
     */
    public static final String KEY_VIDEO = "key_video_uri";
    private static final int REQUEST_CODE_CREATE_POST = 200;

    @InjectView(R.id.preview)
    TextureVideoView preview;
    @InjectView(R.id.trim_view)
    VideoTrimView trimView;
    @InjectView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Stays false until the preview reports it is prepared, so trim moves made earlier only update
     * the window and do not seek.
     */
    private boolean isPrepared;
    /**
     * The window defaults to the first 15 seconds, matching the length limit checked in onCreate.
     */
    private int videoPositionStartMs = 0;
    private int videoPositionEndMs = 15000;
    /**
     * One output file per activity instance; each trim deletes and rewrites it.
     */
    private final File newVideoTrimFile = new File(VideoUtils.generateNewVideoPathFile());
    private FFmpeg ffmpeg;
    private String videoToTrimPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the next screen closes this one; only an OK answer to the create-post
        // request is passed on as OK, and everything else as cancelled.
        if (requestCode == REQUEST_CODE_CREATE_POST && resultCode == RESULT_OK){
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        ButterKnife.inject(this);
        Uri videoToTrimUri = getIntent().getParcelableExtra(KEY_VIDEO);
        File parentFile = newVideoTrimFile.getParentFile();
        // The output directory must exist before FFmpeg writes the trimmed file into it.
        if (!parentFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parentFile.mkdirs();
        }
        videoToTrimPath = VideoUtils.getPath(this, videoToTrimUri);
        trimView.setVideo(videoToTrimUri);
        // A video of at most 15000 ms needs no trimming, so its own path goes straight on and no
        // preview is set up.
        if (trimView.getVideoDurationInMs() <= 15000) {
            startPickReelActivity(videoToTrimPath);
        } else {


            trimView.setOnTrimPositionListener(new VideoTrimView.onTrimPositionListener() {
                @Override
                public void onTrimPositionUpdated(float videoPositionStartInS, float videoPositionEndInS) {
                    // Seconds become whole milliseconds by truncation, e.g. 2.5 s gives 2500 and
                    // 3.9996 s gives 3999.
                    videoPositionStartMs = (int) (videoPositionStartInS * 1000);
                    videoPositionEndMs = (int) (videoPositionEndInS * 1000);
                    if (isPrepared) {
                        preview.seekTo(videoPositionStartMs);
                    }
                }
            });

            preview.setListener(new TextureVideoView.MediaPlayerListener() {
                @Override
                public void onVideoPrepared() {
                    isPrepared = true;
                    preview.setLooping(true);
                    // Seeking to the window start here covers moves of the trim view made before
                    // preparation.
                    preview.seekTo(videoPositionStartMs);
                    preview.setPositionListener(new TextureVideoView.PositionListener() {
                        @Override
                        public void onPositionChanged(int ms) {
                            // Once playback reaches or passes the window end, it jumps back to the
                            // start, so only the chosen range loops.
                            if (ms >= videoPositionEndMs) {
                                preview.seekTo(videoPositionStartMs);
                            }
                        }
                    }, 200);
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoEnd() {

                }
            });
            preview.setDataSource(this, (Uri) getIntent().getParcelableExtra(KEY_VIDEO));
            preview.play();
        }
    }

    private void trim(final int start, final int end) {
        // A trim that is still running is killed before a new one starts on the same output file.
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        // The previous output is removed before a new trim writes to the same path.
        if (newVideoTrimFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            newVideoTrimFile.delete();
        }
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    // The trim command runs only after the binary has loaded successfully.
                    doTrim(start, end);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    private void doTrim(int start, int end){
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // The command is built from the source path, the output path and the window in
        // milliseconds.
        String cmdTrim = VideoUtils.generateFFMPEGCommandForTrim(videoToTrimPath,newVideoTrimFile.getAbsolutePath(),start,end);
        try {
            ffmpeg.execute(cmdTrim, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    showSnack(message);
                }

                @Override
                public void onSuccess(String message) {
                    // Only saveClicked shows the progress bar, so a successful trim moves on only
                    // when it came from that save flow.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        startPickReelActivity(newVideoTrimFile.getAbsolutePath());
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    private void startPickReelActivity(String trimmedVideoPath) {
        preview.stop();
        // needCrop is passed as true along with the video path; the create-post request code ties
        // the answer to onActivityResult.
        startActivityForResult(new Intent(this, VideoCameraActivity.class)
                .putExtra(VideoCameraActivity.VIDEO_PATH, trimmedVideoPath).putExtra("needCrop", true), REQUEST_CODE_CREATE_POST);
    }

    @OnClick(R.id.submit_code)
    void saveClicked(View saveButton) {
        progressBar.setVisibility(View.VISIBLE);
        // Hiding the button keeps a second trim from being started from it while one runs.
        saveButton.setVisibility(View.GONE);
       trim(videoPositionStartMs, videoPositionEndMs);
    }

    @OnClick(R.id.back)
    void backClicked() {
        preview.stop();
        onBackPressed();
    }
}
