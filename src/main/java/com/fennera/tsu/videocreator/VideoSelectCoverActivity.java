/*
 * Lets the user pick a cover frame for a recorded video and returns it as a JPEG path. The video
 * path from the intent feeds two things: a metadata retriever, whose duration becomes the seek bar
 * range, and a player that pauses at the chosen position so that frame stays visible. On done, a
 * background task pulls the frame at the seek position and scales it to fit 640 by 640. It then
 * writes the frame to a temp file, whose path is returned under COVER_RESULT before the activity
 * finishes.
 */
package com.fennera.tsu.videocreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoSelectCoverActivity extends BaseActivity {

	public static final String COVER_RESULT="cover_result";
	@InjectView(R.id.videoView)
	TextureVideoView videoView;

	@InjectView(R.id.seekBar)
	SeekBar seekBar;

	private MyMediaMetadataRetriever videoMetadataRetriever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_select_cover);

		ButterKnife.inject(this);

		videoMetadataRetriever = new MyMediaMetadataRetriever();
		videoMetadataRetriever.setDataSource(getIntent().getStringExtra(VideoCameraActivity.VIDEO_PATH));
		// Duration metadata is in milliseconds, so seek bar progress maps directly to a time in
		// the video.
		seekBar.setMax(Integer.parseInt(videoMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

		videoView.setListener(new TextureVideoView.MediaPlayerListener() {
			@Override
			public void onVideoPrepared() {
				videoView.setLooping(true);
			}

			@Override
			public void onVideoEnd() {

			}

			@Override
			public void onVideoStart() {
				// Playback is paused at the current seek position as soon as it starts. The seek
				// listener is attached only then, so earlier drags do not move the video.
				videoView.seekTo(seekBar.getProgress());
				videoView.pause();

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Programmatic progress changes are ignored; only user drags seek the
						// video.
						if(fromUser)
							videoView.seekTo(progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The source is set again on every resume because onPause stops the player.
		videoView.setDataSource(getIntent().getStringExtra(VideoCameraActivity.VIDEO_PATH));
		videoView.play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.release();
	}

	@Override
	public void onBackPressed() {
		// While an extraction runs, back cancels it and keeps the activity open. The task then
		// reports cancelled, so a second back leaves. onPostExecute is not called for a cancelled
		// task, so no result is set.
		if(extractTask!=null && !extractTask.isCancelled()){
			hideProgress();
			extractTask.cancel(true);
		}else{
			super.onBackPressed();
		}
	}

	private AsyncTask<Void, Void, File> extractTask;

	@OnClick(R.id.btn_done)
	public void saveCover(View v) {
		//Extract cover
		if(seekBar.getProgress()==0){
			// Position 0 finishes without setting a result.
			finish();
		}else {
			showProgress();
			extractTask = new ExtractBitmap(videoMetadataRetriever, seekBar.getProgress()) {
				@Override
				protected void onPostExecute(File file) {
					super.onPostExecute(file);
					// A null file, from a failed extraction or write, also finishes without a
					// result.
					if (file != null)
						setResult(RESULT_OK, new Intent().putExtra(COVER_RESULT, file.getAbsolutePath()));
					finish();
				}
			}.execute();
		}
	}

	private static class ExtractBitmap extends AsyncTask<Void, Void, File> {

		private MyMediaMetadataRetriever mediaMetadataRetriever;
		private long frameAtTimeMS;

		public ExtractBitmap(MyMediaMetadataRetriever mediaMetadataRetriever, long frameAtTimeMS) {
			this.mediaMetadataRetriever = mediaMetadataRetriever;
			this.frameAtTimeMS = frameAtTimeMS;
		}

		/**
		 * Scales with a CENTER fit, so the whole frame fits inside the requested box at its own
		 * aspect ratio. For example, a 1280x720 frame gets factor min(640/1280, 640/720) = 0.5 and
		 * comes out 640x360.
		 */
		private Bitmap scaleBitmapAndKeepRation(Bitmap targetBitmap, int reqHeightInPixels, int reqWidthInPixels) {
			Matrix m = new Matrix();
			m.setRectToRect(new RectF(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
			return Bitmap.createBitmap(targetBitmap, 0, 0, targetBitmap.getWidth(), targetBitmap.getHeight(), m, true);
		}

		@Override
		protected File doInBackground(Void... params) {
			File f = null;
			// Cancellation is rechecked between each costly step, so a cancel stops work early and
			// recycles the bitmaps.
			if(!mediaMetadataRetriever.isReleased() && !isCancelled()) {
				Bitmap bitmap = null;
				// getFrameAtTime takes microseconds, so the millisecond position is multiplied by
				// 1000; 2500 ms becomes 2,500,000.
				bitmap = mediaMetadataRetriever.getFrameAtTime(frameAtTimeMS * 1000);
				if (bitmap == null || isCancelled()) {
					if (bitmap != null)
						bitmap.recycle();
					bitmap = null;
				} else {
					Bitmap resultedBitmap = scaleBitmapAndKeepRation(bitmap, 640, 640);
					// createBitmap can return the source itself when no change is needed, so the
					// source is recycled only when a new bitmap was made.
					if (resultedBitmap != bitmap) {
						bitmap.recycle();
					}
					if (isCancelled()) {
						resultedBitmap.recycle();
					} else {
						try {
							// Written as JPEG at quality 80 into the temp directory under a
							// generated name.
							f = File.createTempFile("cover", ".jpeg");
							resultedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(f));
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (isCancelled()) {
							resultedBitmap.recycle();
							f = null;
						}

					}
				}
			}
			return f;
		}
	}



	/**
	 * Tracks release so the extract task can skip a retriever that has already been released.
	 */
	private static class MyMediaMetadataRetriever extends MediaMetadataRetriever{

		private boolean isReleased;

		@Override
		public void release() throws IOException {
			super.release();
			isReleased=true;
		}

		public boolean isReleased(){
			return isReleased;
		}
	}
}
