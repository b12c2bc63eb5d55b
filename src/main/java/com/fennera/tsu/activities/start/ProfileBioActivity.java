/*
 * Drives the onboarding step where a new user may add a profile picture and a short bio before
 * moving on to the contact list. A picture comes from a popup offering camera or gallery and then
 * passes through an external photo editor; each step returns through onActivityResult, keyed by a
 * request code. The edited image ends up in profileBitmap and is shown rounded in the profile
 * view. The skip button either leaves at once when nothing was entered or uploads the bio and
 * image, and the add icon's rotation tracks whether a picture is set. cameraProfileFileUri is
 * shared between the camera, the editor and the saved instance state, so it must survive activity
 * recreation.
 */
package com.fennera.tsu.activities.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.User;
import com.fennera.tsu.api.param.EditAboutUserParam;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.Utils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;

@SuppressWarnings("ALL")
public class ProfileBioActivity extends BaseActivity {

    @InjectView(R.id.error_message)
    TextView error_message;
    @InjectView(R.id.code)
    EditText bio;
    @InjectView(R.id.ab_title)
    TextView ab_title;
    @InjectView(R.id.imageTop)
    ImageView profile;
    @InjectView(R.id.imageTopAdd)
    ImageView addIcon;
    @InjectView(R.id.form_layout_scroll)
    ScrollView form_layout_scroll;
    @InjectView(R.id.loading_login)
    CircularProgressBar loading_login;


    /**
     * Request codes that let onActivityResult tell camera, editor and gallery results apart; they
     * must stay distinct.
     */
    private static final int PICK_CAMERA_PROFILE = 102;
    private static final int AVIARY_PROFILE = 105;
    private static final int PICK_GALLERY_PROFILE = 100;
    /**
     * The only type for which getOutputMediaFile builds a file; any other value gives null.
     */
    private final static int MEDIA_TYPE_IMAGE = 2;
    private static final String TAG = "ProfileBioActivity";
    private static final String IMAGE_DIRECTORY_NAME = "tsu";
    OvershootInterpolator overShootInterpolator = new OvershootInterpolator();

    /**
     * The chosen and edited picture, where null means no picture; the skip, add and edit handlers
     * all test it. It is recycled when cleared and on destroy.
     */
    Bitmap profileBitmap = null;
    /**
     * Source of the current image: either the camera output file or the gallery item's URI. It is
     * handed to the editor and read again when the editor reports no change.
     */
    private Uri cameraProfileFileUri = null;

    @OnClick(R.id.ab_skip)
    void close() {
        // Example: with no picture and an empty bio, the user goes straight to the contact list. A
        // picture or any bio text, even a single space, sends the save request instead, and the
        // screen is left only on success.
        if (profileBitmap == null && "".equals(bio.getText().toString())) {
            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_profile_bio), getString(R.string.ga_skip_profile_bio));
            finish();
            startActivityFading(new Intent(this, ContactListActivity.class));
        } else {
            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_profile_bio), getString(R.string.ga_save_profile_bio));
            postProfileSettings();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key moves forward to the contact list, unlike the toolbar back button,
        // which returns to the signup form.
        finish();
        startActivityFading(new Intent(this, ContactListActivity.class));

    }

    @OnClick(R.id.ab_back)
    void back() {
        finish();
        startActivityFading(new Intent(this, SignupFormActivity.class));
    }

    @OnClick(R.id.imageTopAdd)
    void setPicture(View v) {
        // The turn uses the state before this tap: 135 degrees when a picture is about to be
        // picked, back to 0 when one is removed.
        addIcon.animate().setDuration(500).setInterpolator(overShootInterpolator).rotation(profileBitmap == null ? 135f : 0f);
        if (profileBitmap == null) {
            pickFromPopup(v);

        } else {
            if (profileBitmap != null) {
                profileBitmap.recycle();
            }
            // Clearing both the bitmap and its URI returns the screen to the no-picture state, so
            // the next tap on the image opens the picker rather than the editor.
            profileBitmap = null;
            cameraProfileFileUri = null;
            profile.setImageResource(R.drawable.user);
        }
    }

    @OnClick(R.id.imageTop)
    void setPictureEdit(View v) {
        // Tapping the image opens the picker when no picture is set, or reopens the editor on the
        // current source URI when one is.
        if (profileBitmap == null) {
            addIcon.animate().setDuration(500).setInterpolator(overShootInterpolator).rotation(profileBitmap == null ? 135f : 0f);
            pickFromPopup(v);
        } else {
            callAviary(cameraProfileFileUri);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera branch of onActivityResult reads this field rather than the returned intent,
        // so it must survive if the activity is recreated while the camera is open.
        outState.putParcelable("cameraProfileFileUri", cameraProfileFileUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before the views are built so that a pending camera or editor result can
            // still find its image.
            cameraProfileFileUri = savedInstanceState.getParcelable("cameraProfileFileUri");
        }
        setContentView(R.layout.activity_profile_bio);
        ButterKnife.inject(this);
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A window more than 100 pixels taller than the content root is taken as the soft
                // keyboard being shown. Example: a 1920-pixel window over an 1100-pixel root gives
                // 820, so the form scrolls down to keep the focused input visible.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    // The scroll is posted rather than run inside the layout callback, and it
                    // happens only if some view still has focus.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ProfileBioActivity.this.getWindow() != null && ProfileBioActivity.this.getWindow().getCurrentFocus() != null) {

                                form_layout_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                    });
                }
            }
        });

        // Fills the title's placeholder with the stored first name; the replacement happens only
        // when the title contains the exact sequence comma, space, {0}.
        ab_title.setText(ab_title.getText().toString().replace(", {0}", ", " + data().getPreference("firstname")));
    }


    private void postProfileSettings() {
        // Stays visible until inAllCases hides it, whether the request succeeds or fails.
        loading_login.setVisibility(View.VISIBLE);
        if (profileBitmap != null) {
            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_profile_bio), getString(R.string.ga_add_picture));
        }
        if (!"".equals(bio.getText().toString())) {
            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_profile_bio), getString(R.string.ga_add_bio));
        }
        // Builds an edit request carrying the auth token, the bio text and the picture file.
        // Success saves the returned profile picture and moves to the contact list; errors go to
        // SnackDisplayOrLogoutErrorListener.
        EditAboutUserParam param = RequestFactory.editUserInfo().withParam();

        param.token(data().getPreference("auth_token"))
                .bio(bio.getText().toString())
                .image(compressProfilePicture())
                .end()
                .inAllCases(new Runnable() {
                    @Override
                    public void run() {
                        loading_login.setVisibility(View.GONE);
                    }
                })
                .succeed(new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        // The picture value returned by the server is saved under this activity's
                        // tag before the screen is left.
                        cookies().userProfilePicture().save(user.getProfilePicture(), TAG);
                        startActivityFading(new Intent(ProfileBioActivity.this, ContactListActivity.class));
                        finish();
                    }

                })
                .error(new SnackDisplayOrLogoutErrorListener(ProfileBioActivity.this))
                .send();
    }

    /**
     * Makes the public Pictures/tsu directory if it is absent and names a file IMG_ plus
     * System.nanoTime() plus .jpeg, for example IMG_5123456789.jpeg. Only the path is built; the
     * file itself is not created. Returns null when the directory cannot be made.
     */
    private static File getOutputMediaFile(final int type) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + System.nanoTime() + ".jpeg");
        }
        return mediaFile;
    }

    @Override
    protected void onDestroy() {
        // Frees the picture's pixels when the screen goes away.
        if (profileBitmap != null) {
            profileBitmap.recycle();
        }
        profileBitmap = null;
        super.onDestroy();
    }

    /**
     * Set when a popup item is picked, so the dismiss listener can tell a pick from a plain
     * dismissal.
     */
    boolean chosen = false;

    private void pickFromPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_pick_from, popup.getMenu());

        MenuItem gif = popup.getMenu().findItem(R.id.gif);
        // The menu's gif item is hidden so it is not offered here.
        gif.setVisible(false);
        // Reset for each popup, because the flag lives on the activity rather than on the popup.
        chosen = false;
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                if (!chosen) {

                    // Undoes the turn made before the popup opened: 0 degrees when no picture is
                    // set, otherwise 135.
                    addIcon.animate().setDuration(500).setInterpolator(overShootInterpolator).rotation(profileBitmap == null ? 0f : 135f);
                }
            }
        });
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                chosen = true;
                // Items other than camera and gallery still set chosen and are consumed without
                // any action.
                switch (item.getItemId()) {
                    case (R.id.camera):
                        startCamera();
                        break;
                    case (R.id.gallery):
                        pickGallery();
                        break;
                }
                return true;
            }

        });
        popup.show();
    }


    private void pickGallery() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // Offers a chooser led by the content picker, with the media store picker added as a
        // further choice; both are limited to images.
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        startActivityForResult(chooserIntent, PICK_GALLERY_PROFILE);
    }


    private void startCamera() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to this new file URI. If storage for it cannot be made, the
        // user is told no image was selected and the camera is not opened.
        cameraProfileFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (cameraProfileFileUri == null) {
            showSnack(getString(R.string.no_image_selected));
            return;
        }
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraProfileFileUri);
        startActivityForResult(imageIntent, PICK_CAMERA_PROFILE);
    }


    Uri getOutputMediaFileUri(int type) {
        // If the directory could not be made, no file exists and null is returned.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    File compressProfilePicture() {
        // Turns the current bitmap into a file for upload through Utils.getFileFromBitmpap; it is
        // called even when only a bio was entered.
        return Utils.getFileFromBitmpap(profileBitmap, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImage;

        switch (requestCode) {
            case PICK_GALLERY_PROFILE:
                // GALLERY PROFILE PIC
                if (resultCode == Activity.RESULT_OK) {
                    selectedImage = data.getData();
                    // The gallery URI replaces any camera file URI, so the editor and a later tap
                    // on the image both open the gallery image.
                    cameraProfileFileUri = selectedImage;
                    callAviary(cameraProfileFileUri);
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case PICK_CAMERA_PROFILE:
                // CAM PROFILE PIC
                if (resultCode == Activity.RESULT_OK) {
                    // Relies on the URI set in startCamera or restored in onCreate.
                    callAviary(cameraProfileFileUri);
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case AVIARY_PROFILE:
                // AVIARY RESULT
                if (data != null) {
                    Uri mImageUri = data.getData();
                    Bundle extra = data.getExtras();
                    if (null != extra) {
                        // image has been changed by the user?
                        boolean changed = extra.getBoolean("bitmap-changed");
                        // An edited image is decoded from the path of the URI the editor returns.
                        // An unchanged one is decoded again from the source URI, and if that
                        // decode gives null the previous picture stays.
                        if (changed) {

                            profileBitmap = BitmapFactory.decodeFile(mImageUri.getPath());
                            profile.setImageDrawable(Utils.getRoundedBitmap(this, profileBitmap, true));
                        } else {
                            Bitmap bitmap = Utils.decodeUri(this, cameraProfileFileUri);
                            if (bitmap != null) {
                                profileBitmap = bitmap;
                                profile.setImageDrawable(Utils.getRoundedBitmap(this, profileBitmap, true));
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Opens the photo editor on the given image, passing the ordinal of MegaPixels.Mp4 as the
     * output size; its result comes back under AVIARY_PROFILE.
     */
    void callAviary(Uri cameraProfileFileUri) {
        Intent newIntent = new Intent(ProfileBioActivity.this, FeatherActivity.class);
        newIntent.setData(cameraProfileFileUri);
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp4.ordinal());
        startActivityForResult(newIntent, AVIARY_PROFILE);
    }
}
