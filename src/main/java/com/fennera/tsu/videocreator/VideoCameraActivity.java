/*
 * Records a video with the device camera, or takes one handed in by path, previews it and lets the
 * user attach it to an existing reel or start a new one. mVideoPath decides the mode: null keeps
 * the live camera with its controls, and a path switches to a preview with the reel list shown.
 * The reel list pages through a server request. Choosing a reel asks the server for an upload URL,
 * then hands the path and URL to PostVideoService before finishing with RESULT_OK. Creating a new
 * reel opens RightPanelActivity, whose OK result also finishes this screen with OK.
 */
package com.fennera.tsu.videocreator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Reel;
import com.fennera.tsu.api.model.UploadVideoAnswer;
import com.fennera.tsu.api.param.Param;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.gifcreator.CameraUtils;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.HeaderReelPick;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.adapter.ReelListAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class VideoCameraActivity extends BaseActivity implements VideoCounterView.OnSecondCounterListener, VideoRecorderView.OnVideoStateListener, OnItemClickListener<Reel>, HeaderReelPick.OnHeaderViewListener {
    private static final int REQUEST_CODE_CREATE_POST = 200;
    @InjectView(R.id.flip_camera)
    View mFlipCameraView;
    @InjectView(R.id.video_recorder)
    VideoRecorderView mVideoRecorderView;
    @InjectView(R.id.flash_button)
    View mFlashView;
    @InjectView(R.id.space_flash)
    View mSpaceFlashView;
    @InjectView(R.id.camera_button)
    VideoCounterView mCameraButton;
    @InjectView(R.id.reset_gif)
    View mResetGifButton;
    @InjectView(R.id.close_gif_creation)
    View mCloseGifCreationView;
    @InjectView(R.id.show_grid)
    View mGridShowView;
    @InjectView(R.id.grid)
    View mGridView;
    @InjectView(R.id.gif_progress_bar)
    ProgressBar mGifProgressBar;
    @InjectView(R.id.reel_list)
    PagingRecyclerView mListView;
    @InjectView(R.id.select_reel)
    TextView mReelTitle;
    /**
     * Compared against the CAMERA_FACING constants and passed to startCamera; flip swaps it
     * between back and front.
     */
    private int mCurrentCameraId;
    /**
     * Extra key for a ready video path; when it is present the screen opens in preview mode, and
     * back leaves instead of resetting.
     */
    public static String VIDEO_PATH = "video_path";
    public static String APPEND_TO_REEL_ID = "append_to_reel_id";
    /**
     * Null while recording; set to a recorded or passed-in file once a video is available.
     */
    private String mVideoPath;
    private HeaderReelPick headerView;
    private List<Reel> reelList;
    private ReelListAdapter adapter;
    /**
     * Page number sent with the reel request; it starts at 1 and grows by one for each load-more.
     */
    private int page = 1;
    /**
     * Reel the video will be uploaded to; while it is null, posting opens the new-reel screen
     * instead.
     */
    private Reel currentReel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed post closes this screen; a cancelled create-post leaves the user here
        // to pick again.
        if (REQUEST_CODE_CREATE_POST == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CameraUtils.isDeviceSupportCamera()) {
            finish();
        }

        mCurrentCameraId = CameraUtils.getDefaultCamera(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.activity_video_camera);
        ButterKnife.inject(this);

        // The flip button is shown only when the device reports exactly two cameras; INVISIBLE
        // keeps its layout space.
        mFlipCameraView.setVisibility(Camera.getNumberOfCameras() == 2 ? View.VISIBLE : View.INVISIBLE);

        mCameraButton.setOnFrameCounterListener(this);
        mCameraButton.setHapticFeedbackEnabled(true);

        mVideoRecorderView.setVideoRecordingDurationListener(this);

        checkToDisplayFlashButton();
        mListView.setLayoutManager(new LinearLayoutManager(this));

        // The header is inflated against the list but not attached, then installed as the list
        // header so its new-reel tap reaches onNewReel.
        headerView = (HeaderReelPick) getLayoutInflater().inflate(R.layout.item_empty_post_group, mListView, false);
        headerView.setOnHeaderViewListener(this);
        mListView.setHeaderView(headerView);
        // More items are assumed available until a request returns an empty page.
        mListView.setHasMoreItems(true);

        reelList = new ArrayList<>();
        adapter = new ReelListAdapter(this, reelList, this);
        mListView.setAdapter(adapter);
        mListView.setPagingableListener(new PagingRecyclerView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Page is advanced before the request, so getVideos asks for the next page.
                page++;
                mListView.setIsLoading(true);
                getVideos(false);

            }
        });
        getVideos(false);
        // A path handed in skips recording; onResume shows its preview because mVideoPath is
        // non-null.
        if (getIntent().hasExtra(VIDEO_PATH)) {
            mVideoPath = getIntent().getStringExtra(VIDEO_PATH);
        }
    }

    @Override
    public void onBackPressed() {
        // In the preview of a video recorded here, back returns to the camera instead of leaving;
        // a video handed in by path has no camera step to return to.
        if (mResetGifButton.getVisibility() == View.VISIBLE && !getIntent().hasExtra(VIDEO_PATH)) {
            resetVideo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the recorder view is visible, the camera restarts if nothing was recorded;
        // otherwise the saved video's preview resumes.
        if (mVideoRecorderView.getVisibility() == View.VISIBLE) {
            if (mVideoPath == null) {
                mVideoRecorderView.startCamera(mCurrentCameraId);
            } else {
                displayPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera and the preview are both stopped on pause and brought back in onResume.
        mVideoRecorderView.stopCamera();
        mVideoRecorderView.stopDisplayPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mVideoRecorderView.release();
        super.onDestroy();
    }

    @OnClick(R.id.show_grid)
    void toggleGridDisplay() {
        // Toggles between VISIBLE and GONE; the INVISIBLE state set by displayPreview counts as
        // hidden, so the next tap shows the grid.
        mGridView.setVisibility(mGridView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.close_gif_creation)
    void close() {
        finish();
    }

    @OnClick(R.id.flip_camera)
    void flip() {
        // Back becomes front, and anything else becomes back.
        mCurrentCameraId = (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        mVideoRecorderView.stopCamera();
        // resetVideo restarts the camera with the new id when the recorder reports it is not
        // started, as after the stopCamera call above.
        resetVideo();
    }

    @OnClick(R.id.reset_gif)
    void resetVideo() {
        // Clearing the path returns the screen to camera mode, so onResume will start the camera
        // again.
        mVideoPath = null;
        mListView.setVisibility(View.GONE);
        mReelTitle.setVisibility(View.GONE);

        mResetGifButton.setVisibility(View.INVISIBLE);
        mCameraButton.setFrameNumber(0);
        mCameraButton.setVisibility(View.VISIBLE);
        mVideoRecorderView.setVisibility(View.VISIBLE);
        mCloseGifCreationView.setVisibility(View.VISIBLE);
        mGridShowView.setVisibility(View.VISIBLE);
        mFlipCameraView.setVisibility(Camera.getNumberOfCameras() == 2 ? View.VISIBLE : View.INVISIBLE);
        mGifProgressBar.setProgress(0);

        // The preview is stopped first and then the camera is started with the current id; both
        // steps are skipped while the camera already runs.
        if (!mVideoRecorderView.isCameraStarted()) {
            mVideoRecorderView.stopDisplayPreview();
            mVideoRecorderView.startCamera(mCurrentCameraId);
        }

        // The flash button depends on the camera id, which flip may just have changed.
        checkToDisplayFlashButton();
    }

    @OnClick(R.id.flash_button)
    void toggleFlash() {
        mVideoRecorderView.toggleFlashLight();
    }

    @Override
    public void onPressStart() {
        mVideoRecorderView.startRecording();
    }

    @Override
    public void onPressStop() {
        mVideoRecorderView.stopRecording();
    }

    /**
     * The progress bar and the counter both follow the reported duration; reaching exactly the
     * bar's maximum stops recording, e.g. with a maximum of 15 a report of 15 ends the take.
     */
    @Override
    public void onVideoRecordingDuration(int duration) {
        mGifProgressBar.setProgress(duration);
        mCameraButton.setFrameNumber(duration);
        if (duration == mGifProgressBar.getMax()) {
            mVideoRecorderView.stopRecording();
        }
    }

    @Override
    public void onVideoRecordedFinish(boolean success, String videoPath) {
        // A failed recording leaves the camera view as it is.
        if (success) {
            mVideoPath = videoPath;
            displayPreview();
        }
    }

    private void displayPreview() {
        mGridShowView.setVisibility(View.INVISIBLE);
        mGridView.setVisibility(View.INVISIBLE);
        mFlashView.setVisibility(View.INVISIBLE);
        mFlipCameraView.setVisibility(View.INVISIBLE);
        mCloseGifCreationView.setVisibility(View.INVISIBLE);

        mResetGifButton.setVisibility(View.VISIBLE);

        mCameraButton.setVisibility(View.INVISIBLE);

        mGifProgressBar.setProgress(0);
        mListView.setVisibility(View.VISIBLE);
        mReelTitle.setVisibility(View.VISIBLE);
        // The live camera is stopped before the recorded file plays in the same recorder view.
        mVideoRecorderView.stopCamera();
        mVideoRecorderView.startDisplayPreview(mVideoPath);
    }

    private void checkToDisplayFlashButton() {
        // Flash is offered only on the back camera of a device with a flash, and the spacer view
        // is shown and hidden along with it.
        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mFlashView.setVisibility(View.VISIBLE);
            mSpaceFlashView.setVisibility(View.VISIBLE);
        } else {
            mFlashView.setVisibility(View.GONE);
            mSpaceFlashView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the list exists; the adapter is told of an insert at the list size after
     * the add, e.g. a first reel is reported at position 1.
     */
    public void add(Reel item) {
        if (reelList != null) {
            reelList.add(item);
            if (adapter != null) {
                adapter.notifyItemInserted(reelList.size());
            }
        }
    }

    /**
     * Items are appended one by one, each with its own insert notification.
     */
    public void addAll(List<Reel> items) {
        if (reelList == null) {
            reelList = new ArrayList<Reel>();
        }

        for (Reel item : items) {
            add(item);
        }
    }

    void getVideos(boolean clear) {
        // With clear set, paging restarts from page 1 and more items are expected again.
        if (clear) {
            mListView.setHasMoreItems(true);
            page = 1;
        }

        RequestFactory.getVideoStreams(getApplicationContext())
                .withParam()
                .page(page)
                .end()
                .succeed(new Response.Listener<List<Reel>>() {
                    @Override
                    public void onResponse(List<Reel> result) {
                        // A non-empty page replaces the list contents instead of adding to them,
                        // so only the latest page is shown; a null or empty page stops further
                        // paging.
                        if (result != null && result.size() != 0) {
                            reelList.clear();
                            adapter.notifyDataSetChanged();
                            addAll(result);
                        } else {
                            mListView.setHasMoreItems(false);
                        }
                    }
                })
                .error(new SnackDisplayOrLogoutErrorListener(this))
                .send();
    }

    void postVideo() {
        // Without a chosen reel, the new-reel screen opens instead of an upload.
        if (currentReel == null) {
            onNewReel(null);
        } else {
            showProgress();
            System.out.println("start uploading ______ ");
            // The request asks for an upload URL inside the chosen reel's stream and is sent as
            // multipart.
            RequestBuilder<UploadVideoAnswer, ? extends Param> request = RequestFactory
                    .uploadVideoInExistingStream()
                    .withParam()
                    .streamId(currentReel.getId())
                    .end();
            request.succeed(new Response.Listener<UploadVideoAnswer>() {
                @Override
                public void onResponse(UploadVideoAnswer response) {

                    // PostVideoService sends the file itself to the returned URL, so the screen
                    // can finish right after starting it.
                    startService(new Intent(getApplicationContext(), PostVideoService.class)
                            .putExtra("upload_url", response.getUploadUrl())
                            .putExtra("video_path", mVideoPath));


                    setResult(RESULT_OK);
                    hideProgress();
                    finish();

                }
            })
                    .error(new SnackDisplayOrLogoutErrorListener(this))
                    .forceMultiPart()
                    .send();
        }
    }

    @Override
    public void onItemClicked(Reel o) {
        // The clicked reel becomes the upload target and is posted at once.
        showProgress();
        currentReel = o;
        postVideo();
    }

    @Override
    public void onNewReel(View v) {
        // The new-reel screen receives the create-post type, the createReel flag and the video
        // path; its OK result finishes this screen through onActivityResult.
        startActivityForResult(new Intent(this, RightPanelActivity.class)
                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST)
                .putExtra("createReel", true)
                .putExtra(VIDEO_PATH, mVideoPath), REQUEST_CODE_CREATE_POST);
    }
}
