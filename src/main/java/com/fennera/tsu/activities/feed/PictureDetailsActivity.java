/*
 * Shows one picture over a translucent black background and closes when the user taps around it.
 * onCreate reads the intent extras "justPicture", "url" and the post id, and fetches the post
 * through cookies(). It then loads the image with Utils.setImage and attaches a PhotoViewAttacher
 * only once the drawable has arrived. Taps on the background, the close button or outside the
 * photo end the screen. A tap on the photo toggles the more-info panel. finish always resets a
 * preference and, unless isDeleted is set, returns a result to the caller.
 */
package com.fennera.tsu.activities.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivityWithListener;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.Utils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureDetailsActivity extends BaseActivityWithListener {

	@InjectView(R.id.imageView)
	ImageView mImageView;

	@InjectView(R.id.closeBtn)
	ImageView close;

	@InjectView(R.id.topLevelLayout)
	RelativeLayout mTopLevelLayout;

	@InjectView(R.id.more_info)
	RelativeLayout mMoreInfos;

	private ColorDrawable mBackground;
	private PhotoViewAttacher mAttacher;

	public static String KEY_POST_ID = "key_post_id";
	private FeedItem postDetails;
	private boolean changedLike = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_picture_details);
		ButterKnife.inject(this);

		boolean moreInfoGone = getIntent().getBooleanExtra("justPicture", false);
		String url = getIntent().getStringExtra("url");
		// A missing post id extra becomes 0, and postDetails may come back null; every later use
		// checks for null first.
		postDetails = cookies()
				.feedItem(getIntent().getLongExtra(KEY_POST_ID, 0))
				.retrieve();

		// An explicit url extra always wins. The post's original media url is used only when no
		// url was passed and the post exists.
		if (url == null && postDetails != null && postDetails.getMediaOriginalUrl() != null)
			url = postDetails.getMediaOriginalUrl();

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		mTopLevelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		Utils.setImage(getApplicationContext(), mImageView, url, 0,
				new Jaqen.RequestCallback() {

					@Override
					public void onResourceReady(Drawable resource) {
						mImageView.requestLayout();
						// The attacher is created only after the image is ready, so it stays null
						// if loading fails or the screen closes first. That is why onDestroy
						// checks it for null.
						mAttacher = new PhotoViewAttacher(mImageView);
						mAttacher.setOnViewTapListener(new ViewTapListener());
						mAttacher.setOnPhotoTapListener(new PhotoTapListener());
					}

					@Override
					public void onException(VolleyError e) {
						// A failed image load closes the screen immediately.
						finish();
					}
				});

		// justPicture hides only the close button; tapping the background or the view still closes
		// the screen.
		if(moreInfoGone){
			close.setVisibility(View.GONE);
		}

		mBackground = new ColorDrawable(getResources().getColor(R.color.black_transparent));
		mTopLevelLayout.setBackgroundDrawable(mBackground);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAttacher != null)
			mAttacher.cleanup();
	}

	private class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// The panel toggles only for a known post whose getCta() is null. For any other post,
			// or when no post was found, photo taps do nothing.
			if(postDetails != null && postDetails.getCta() == null)
				mMoreInfos.setVisibility(mMoreInfos.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	@Override
	public void finish() {
		// Runs on every exit path, including image load failure and tap-to-close, so lastfeed is
		// always reset to 0.
		data().setPreference("lastfeed", 0L);

		if(!isDeleted){
			// Returns RESULT_OK when changedLike is true and RESULT_CANCELED otherwise, each with
			// an empty Intent.
			setResult(changedLike ? RESULT_OK : RESULT_CANCELED, new Intent());
		}
		super.finish();
	}

	@Override
	public void onImageClick(Activity activity, View v, FeedItem f) {
		// do nothing
	}
}
