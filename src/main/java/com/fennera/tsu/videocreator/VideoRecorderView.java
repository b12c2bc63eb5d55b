/*
 * Hosts a live camera preview in a square frame, with a looping player for the last recorded clip
 * stacked above it. startCamera loads a camera asynchronously and binds it to the preview.
 * startRecording hands that camera to a MediaRecorder that writes to a fresh file and starts a
 * one-second duration ticker. stopRecording ends the recorder and reports success and the file
 * path to the state listener, after which startDisplayPreview can play the file and remember its
 * pixel size. The camera must be loaded and the preview surface created before recording begins.
 */
package com.fennera.tsu.videocreator;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.fennera.tsu.gifcreator.CameraPreview;
import com.fennera.tsu.gifcreator.CameraUtils;

import java.io.File;
import java.io.IOException;

public class VideoRecorderView extends FrameLayout {

    /**
     * Set by the preview surface callbacks; startRecording reads its surface, so it must be filled
     * before recording starts.
     */
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;

    private int mCameraId;
    /**
     * Whole seconds reported to the listener during the current recording; reset to 0 when
     * recording stops.
     */
    private int mDuration;
    /**
     * Guards stopRecording against repeated calls and keeps the duration ticker reposting while
     * true.
     */
    private boolean mIsRecording;
    private boolean mIsCameraStarted;
    private String mRecordingVideoPath;

    private Camera mCamera;
    private CameraPreview mPreview;
    private TextureVideoView mVideoRecordingPreview;
    private OnVideoStateListener mVideoRecordingDurationListener;
    /**
     * Pixel size of the clip last prepared for playback, filled in onVideoPrepared.
     */
    private int widthVideo;

    public int getWidthVideo() {
        return widthVideo;
    }

    public void setWidthVideo(int widthVideo) {
        this.widthVideo = widthVideo;
    }

    public int getHeightVideo() {
        return heightVideo;
    }

    public void setHeightVideo(int heightVideo) {
        this.heightVideo = heightVideo;
    }

    private int heightVideo;
    public String getmRecordingVideoPath() {
        return mRecordingVideoPath;
    }

    public void setmRecordingVideoPath(String mRecordingVideoPath) {
        this.mRecordingVideoPath = mRecordingVideoPath;
    }

    private MediaPlayer   mPreviewMP;




    public VideoRecorderView(Context context) {
        super(context);
        setupLayout();
    }

    public VideoRecorderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupLayout();
    }

    public void setVideoRecordingDurationListener(OnVideoStateListener videoRecordingDurationListener) {
        mVideoRecordingDurationListener = videoRecordingDurationListener;
    }

    /**
     * The camera preview is added first and the playback view second, so playback draws on top of
     * the camera whenever it is visible.
     */
    public void setupLayout() {
        mPreview = new CameraPreview(getContext());
        addView(mPreview);
        mPreview.setSurfaceHolderListener(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        mVideoRecordingPreview = new TextureVideoView(getContext());
        mVideoRecordingPreview.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        mVideoRecordingPreview.setLooping(true);
        addView(mVideoRecordingPreview);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view: height follows the width spec
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void startCamera(int cameraId) {
        mCameraId = cameraId;
        // Requires the view to live in an Activity context, as the cast shows. The camera arrives
        // through a callback, so isCameraStarted stays false until it arrives, and also stays
        // false if loading yields null.
        CameraUtils.loadCameraInstance((Activity) getContext(), cameraId, new CameraUtils.LoadCameraListener() {
            @Override
            public void onCameraLoaded(Camera camera) {
                mCamera = camera;
                if (mCamera != null) {
                    mPreview.setCamera(mCamera, null);
                    mPreview.initCameraPreview();
                    mIsCameraStarted = true;
                }
            }
        });
    }

    public void stopCamera() {
        // Cancels a load still in progress so a late callback does not bind a camera after
        // stopping.
        CameraUtils.cancelCameraLoading();
        if (mCamera != null) {
            // The preview is stopped and detached before the camera is released.
            mPreview.stopCameraPreview();
            mPreview.setCamera(null, null);
            mCamera.release();
            mCamera = null;
        }
        mIsCameraStarted = false;
    }

    public void startDisplayPreview() {
        startDisplayPreview(mRecordingVideoPath);
    }

    public void startDisplayPreview(String videoPath) {

        mVideoRecordingPreview.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
               mVideoRecordingPreview.setLooping(true);
               mVideoRecordingPreview.setVisibility(View.VISIBLE);

                // Stores the prepared clip's dimensions so callers can read them through the
                // getters.
                setWidthVideo((int) mVideoRecordingPreview.getVideoWidth());
                setHeightVideo((int) mVideoRecordingPreview.getVideoHeight());
            }
            @Override
            public void onVideoEnd() {

            }
            @Override
            public void onVideoStart() {
            }
        });
        mVideoRecordingPreview.setDataSource(videoPath);
        mVideoRecordingPreview.play();
    }

    public void stopDisplayPreview() {
        mVideoRecordingPreview.stop();
        mVideoRecordingPreview.setVisibility(View.INVISIBLE);
    }

    public void release(){
        mVideoRecordingPreview.release();
    }

    public void toggleFlashLight() {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            // A null flash mode means the camera reports none, so nothing is toggled.
            if (p.getFlashMode() == null) return;
            // OFF becomes TORCH; any other mode, including TORCH, becomes OFF.
            p.setFlashMode(p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF) ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
        }
    }

    public boolean isCameraStarted() {
        return mIsCameraStarted;
    }

    public void startRecording() {
        mIsRecording = true;
        mMediaRecorder = new MediaRecorder();
        try {
            // The app's own preview is stopped and the camera unlocked before the recorder takes
            // it over, so the recorder can use the already open camera.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(null);

        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.unlock();

        mMediaRecorder.setCamera(mCamera);

        // Sources are set before setProfile, which then applies the format, encoders and frame
        // size of the chosen profile.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile profile = CamcorderProfile.get(mCameraId, getQualityClosestTo720p(mCameraId));
        mMediaRecorder.setProfile(profile);

        // Each recording gets a new file, and its folder is created if absent.
        mRecordingVideoPath = VideoUtils.generateNewVideoPathFile();
        File videoFile = new File(mRecordingVideoPath);
        File parentDir = videoFile.getParentFile();
        if (!parentDir.exists()) parentDir.mkdirs();

        mMediaRecorder.setOutputFile(mRecordingVideoPath);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // The rotation hint comes from the camera's orientation, so the file plays upright.
        mMediaRecorder.setOrientationHint(CameraUtils.getCameraRotation(mCameraId));

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // The ticker starts only after the recorder has started.
            post(mIncrementAndNotifyRecordingDuration);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (mIsRecording) {
            mIsRecording = false;
            mDuration = 0;
            boolean isVideoRecordedFine = true;
            try {
                // If stop throws, the partial file is deleted and the listener is told the
                // recording failed, though it still receives the path.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {

                isVideoRecordedFine = false;
                new File(mRecordingVideoPath).delete();

            }
            // The recorder is released on both paths before the listener is called.
            mMediaRecorder.release();

            if (mVideoRecordingDurationListener != null)
                mVideoRecordingDurationListener.onVideoRecordedFinish(isVideoRecordedFine, mRecordingVideoPath);
        }
    }


    /**
     * Falls back from 720p to 480p, then to the lowest profile the camera supports.
     */
    private int getQualityClosestTo720p(int cameraId) {
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.QUALITY_720P;
        }

        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.QUALITY_480P;
        }
        return CamcorderProfile.QUALITY_LOW;
    }

    private final Runnable mIncrementAndNotifyRecordingDuration = new Runnable() {
        @Override
        public void run() {
            // Reports the current count before incrementing, so the first report is 0 at once,
            // then 1 a second later, and so on; once mIsRecording is false the runnable is not
            // reposted.
            if (mIsRecording) {
                if (mVideoRecordingDurationListener != null) {
                    mVideoRecordingDurationListener.onVideoRecordingDuration(mDuration);
                }
                mDuration++;
                postDelayed(this, 1000);
            }
        }
    };

    public interface OnVideoStateListener {
        void onVideoRecordingDuration(int duration);
        void onVideoRecordedFinish(boolean isSuccessfullyRecorded, String videoPath);
    }
}
