/*
 * Lets a new user enter a bio and choose profile and cover images, then posts them to the server.
 * Tapping either image opens a popup with camera or gallery. Each source returns through
 * onActivityResult, which passes the image URI to the editor activity. The editor's result is
 * decoded into profileBitmap or coverBitmap and shown in the matching view. The button handler
 * turns both bitmaps into files and sends them with the bio. On success it stores the returned
 * picture URLs and replaces this screen with the contact list.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistarionProfileActivity extends BaseActivity {
	/**
	 * The six request codes (100 to 105) are all different, so onActivityResult can tell the
	 * source (gallery, camera, editor) and the target (profile or cover) from the code alone.
	 */
	private static final int AVIARY_PROFILE = 105;
	private static final int AVIARY_COVER = 104;
	private static final int PICK_GALLERY_PROFILE = 100;
	private static final int PICK_GALLERY_COVER = 101;
	private static final int PICK_CAMERA_PROFILE = 102;
	private static final int PICK_CAMERA_COVER = 103;
	ImageView profileImageView, coverImageView;
	/**
	 * Both stay null until the editor returns an image, and onDestroy recycles them.
	 */
	Bitmap profileBitmap = null, coverBitmap = null;

	/**
	 * A single listener serves both images and the submit button and picks the action by view id;
	 * the cover image passes true to pickFromPopup, the profile image false.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registration_profile_image:
				pickFromPopup(v, false);
				break;
			case R.id.registration_cover_image:
				pickFromPopup(v, true);
				break;
			case R.id.suggestedUsersBtn:
				postProfileSettings();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each holds the file URI the camera writes to, or the URI chosen in the gallery; it is read
	 * back when the camera result arrives and when the editor returns an unchanged image.
	 */
	private Uri cameraProfileFileUri = null;
	private Uri cameraCoverFileUri = null;

	private static final String IMAGE_DIRECTORY_NAME = "tsu";
	/**
	 * Only this type makes getOutputMediaFile return a file; any other value gives null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 2;

	/**
	 * Builds a path in the public Pictures directory under IMAGE_DIRECTORY_NAME and creates that
	 * directory if needed, returning null if mkdirs fails; the name uses System.nanoTime, so
	 * successive captures get distinct names such as IMG_123456789.jpeg, and the file itself is
	 * left for the camera app to write.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		if (type == MEDIA_TYPE_IMAGE) {
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + System.nanoTime() + ".jpeg");
			return mediaFile;
		} else {
			return null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity can be destroyed while the camera is in front; without saving these URIs
		// the field would be null when the capture result comes back.
		outState.putParcelable("cameraProfileFileUri", cameraProfileFileUri);
		outState.putParcelable("cameraCoverFileUri", cameraCoverFileUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URIs are restored in onCreate because a recreated activity gets onCreate before the
		// pending onActivityResult.
		if (savedInstanceState != null) {
			cameraProfileFileUri = savedInstanceState.getParcelable("cameraProfileFileUri");
			cameraCoverFileUri = savedInstanceState.getParcelable("cameraCoverFileUri");
		}
		setContentView(R.layout.activity_registration_profile);
		profileImageView = (ImageView) (ImageView) findViewById(R.id.registration_profile_image);
		coverImageView = (ImageView) (ImageView) findViewById(R.id.registration_cover_image);
		coverImageView.setOnClickListener(listener);
		profileImageView.setOnClickListener(listener);
		findViewById(R.id.suggestedUsersBtn).setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory, and nulling the fields stops any later use of a
		// recycled bitmap.
		if (coverBitmap != null)
			coverBitmap.recycle();
		coverBitmap = null;
		if (profileBitmap != null)
			profileBitmap.recycle();
		profileBitmap = null;
		super.onDestroy();
	}

	private void pickFromPopup(View v, final boolean fromCover) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_pick_from, popup.getMenu());
		// The shared popup menu has a gif item that is hidden here, leaving only camera and
		// gallery.
		popup.getMenu().findItem(R.id.gif).setVisible(false);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.camera:
					startCamera(fromCover);
					break;
				case R.id.gallery:
					pickGallery(fromCover);
					break;
				}
				// Returns true for every item, so the click counts as handled even if it matched
				// neither case.
				return true;
			}

		});
		popup.show();
	}

	private void pickGallery(boolean fromCover) {
		Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getIntent.setType("image/*");

		Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
		startActivityForResult(getIntent, fromCover ? PICK_GALLERY_COVER : PICK_GALLERY_PROFILE);
	}

	private void startCamera(boolean fromCover) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target URI is stored in a field before launch because the camera result carries no
		// data when EXTRA_OUTPUT is set; onActivityResult reads the field instead.
		if (!fromCover) {
			cameraProfileFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraProfileFileUri);
		} else {
			cameraCoverFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCoverFileUri);
		}
		// A null URI means the storage directory could not be created, so a snack is shown and the
		// camera is never started.
		if ((fromCover ? cameraCoverFileUri : cameraProfileFileUri) == null) {
			showSnack(getString(R.string.no_image_selected));
			return;
		}
		startActivityForResult(intent, fromCover ? PICK_CAMERA_COVER : PICK_CAMERA_PROFILE);
	}

	/**
	 * Creating file uri to store image
	 */
	Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	private void postProfileSettings() {
		// Connectivity is checked before showProgress, so no progress indicator appears when
		// offline.
		if (!TSUServerRequest.checkForConnection(this)) {
			showSnack(getString(R.string.no_internet));
			return;
		}

		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user[bio]", ((EditText) findViewById(R.id.registr_bio)).getText().toString());
		// The bitmaps held at the moment of the tap are turned into files here, one for the
		// profile and one for the cover.
		TSUServerRequest.requestSettingsInfo(this, params, compressProfilePicture(), compressCoverPicture(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				hideProgress();
				// Both URLs come from the response's data object and are saved as preferences;
				// finish() removes this screen so back from the contact list does not return to
				// it.
				data().setPreference("cover_picture_url", jsonObject.optJSONObject("data").optString("cover_picture_url"));
				data().setPreference("user_profile_picture", jsonObject.optJSONObject("data").optString("profile_picture_url"));
				startActivityFading(new Intent(RegistarionProfileActivity.this, ContactListActivity.class));
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A 401 status means the server rejected the session, so the user is logged out;
				// other errors only hide the progress indicator.
				if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
					data().logout(RegistarionProfileActivity.this);
				}
				hideProgress();
				try {
					String responseBody = new String(volleyError.networkResponse.data, "utf-8");
					new JSONObject(responseBody);
				} catch (JSONException je) {
				} catch (Exception e) {
				}
				volleyError.printStackTrace();
			}
		});
	}

	File compressProfilePicture() {
		// The second argument tells the helper whether the bitmap is the cover (true) or the
		// profile picture (false).
		return Utils.getFileFromBitmpap(profileBitmap, false);
	}

	File compressCoverPicture() {
		return Utils.getFileFromBitmpap(coverBitmap, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case PICK_GALLERY_PROFILE:
			if (resultCode == RESULT_OK) {
				// The gallery URI overwrites the stored field, so the editor's unchanged branch
				// later decodes this same image.
				Uri selectedImage = imageReturnedIntent.getData();
				cameraProfileFileUri = selectedImage;
				callAviary(cameraProfileFileUri, false);
			} else {
				showSnack(getString(R.string.no_image_selected));
			}
			break;
		case PICK_GALLERY_COVER:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				cameraCoverFileUri = selectedImage;
				callAviary(cameraCoverFileUri, true);
			} else {
				showSnack(getString(R.string.no_image_selected));
			}
			break;
		case PICK_CAMERA_PROFILE:
			if (resultCode == RESULT_OK) {
				// No data comes back in the intent here; the URI stored by startCamera identifies
				// the captured file.
				callAviary(cameraProfileFileUri, false);
			} else {
				showSnack(getString(R.string.no_image_selected));
			}
			break;
		case PICK_CAMERA_COVER:
			if (resultCode == RESULT_OK) {
				callAviary(cameraCoverFileUri, true);
			} else {
				showSnack(getString(R.string.no_image_selected));
			}
			break;
		case AVIARY_PROFILE: {
			// A null intent leaves the current bitmap and view as they were; a null extras bundle
			// further down does the same.
			if (imageReturnedIntent == null)
				break;
			Uri mImageUri = imageReturnedIntent.getData();
			Bundle extra = imageReturnedIntent.getExtras();
			if (extra != null) {
				// When the editor reports changes, the bitmap is decoded from the path of the
				// output URI; otherwise the source URI is reloaded through Utils.decodeUri, and
				// any failure shows a snack.
				boolean changed = extra.getBoolean("bitmap-changed");
				if (changed) {
					profileBitmap = BitmapFactory.decodeFile(mImageUri.getPath());
					profileImageView.setImageBitmap(profileBitmap);
				} else {
					try {
						profileBitmap = Utils.decodeUri(this, cameraProfileFileUri);
						profileImageView.setImageBitmap(profileBitmap);
					} catch (Exception e) {
						showSnack(getString(R.string.unable_reach_media));
					}
				}
			}
			break;
		}
		case AVIARY_COVER: {
			if (imageReturnedIntent == null)
				break;
			Uri mImageUriCover = imageReturnedIntent.getData();
			Bundle extraCover = imageReturnedIntent.getExtras();
			if (extraCover != null) {
				boolean changed = extraCover.getBoolean("bitmap-changed");
				if (changed) {
					// Same flow as the profile branch, but it fills coverBitmap and coverImageView
					// and falls back to cameraCoverFileUri.
					coverBitmap = BitmapFactory.decodeFile(mImageUriCover.getPath());
					coverImageView.setImageBitmap(coverBitmap);
				} else {
					try {
						coverBitmap = Utils.decodeUri(this, cameraCoverFileUri);
						coverImageView.setImageBitmap(coverBitmap);
					} catch (Exception e) {
						showSnack(getString(R.string.unable_reach_media));
					}
				}
			}
			break;
		}

		}
	}

	/**
	 * The empty override makes the back button do nothing, so the user stays on this step until
	 * submitting.
	 */
	@Override
	public void onBackPressed() {
	}

	void callAviary(Uri uri, boolean isCover) {
		Intent newIntent = new Intent(RegistarionProfileActivity.this, FeatherActivity.class);
		newIntent.setData(uri);
		newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
		newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));

		// Asks the editor for high-resolution output at the Mp4 level, passed as its ordinal; the
		// request code routes the result to the cover or profile branch.
		newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp4.ordinal());

		startActivityForResult(newIntent, isCover ? AVIARY_COVER : AVIARY_PROFILE);
	}
}
