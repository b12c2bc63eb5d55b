/*
 * Lets the user edit their phone, bio, web links, relationship status and profile picture, then
 * sends all of them in one request. On creation it loads the stored user's profile, fills the
 * fields and selects the matching relationship entry. The content root stays hidden until that
 * load ends, whether it succeeds or fails. A new picture comes from the gallery or the camera,
 * goes through the Aviary editor, and is decoded into profileBitmap, which the save request turns
 * into the uploaded image file. cameraProfilefileUri links these steps and is kept in the instance
 * state.
 */
package com.fennera.tsu.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.User;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.Utils;

import java.io.File;

public class SettingsProfileActivity extends TopToolBarBaseActivity {

    /**
     * The three request codes tell onActivityResult which of its picker, camera or editor results
     * has arrived.
     */
    private static final int PICK_GALLERY_PROFILE = 100;
    private static final int PICK_CAMERA_PROFILE = 102;
    private static final int AVIARY_PROFILE = 105;
    private static final String TAG = "SettingsProfileActivity";
    private EditText phone, websSite, youTube, pInterest, Tumblr, Bio;
    /**
     * Sent as relationshipId on save. No code in this class changes it from 0.
     */
    Long relationship_id = 0l;
    ImageView profileImageView;
    /**
     * Null until an editor result has been decoded. It is recycled in onDestroy.
     */
    Bitmap profileBitmap = null;
    private Spinner relationshipStatus;
    private String[] relationships;
    /**
     * Uri of the image being worked on, either the camera's target file or the picked gallery
     * item. The editor's "unchanged" branch decodes it again.
     */
    private Uri cameraProfilefileUri = null;

    /**
     * Index into relationships, set by the spinner and by the loaded profile, and sent as
     * relationshipStatus.
     */
    private int relationshipstatus = 0;
    private static final int MEDIA_TYPE_IMAGE = 2;
    private String phoneNumber = "", website = "", youtube = "", pinterest = "", tumblr = "", bio = "";

    private static final String IMAGE_DIRECTORY_NAME = "tsu";

    /**
     * Builds a path such as Pictures/tsu/IMG_<nanoTime>.jpeg under public external storage,
     * without creating the file itself. It returns null if the folder is missing and can't be
     * made, or if type is not MEDIA_TYPE_IMAGE.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // Because of the short-circuit, mkdirs is tried only when the folder does not exist yet.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + System.nanoTime() + ".jpeg");
        }
        return mediaFile;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress indicator is hidden whenever the screen stops, whether or not a request is
        // still running.
        hideProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera branch of onActivityResult reads only this field, not the result intent, so
        // the Uri has to outlive a recreation while the camera app is open.
        outState.putParcelable("cameraProfilefileUri", cameraProfilefileUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri mImageUri;
        switch (requestCode) {
            case PICK_GALLERY_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();

                    // A gallery pick shares the camera's field, so the editor's unchanged branch
                    // can decode the same source.
                    cameraProfilefileUri = imageUri;
                    callAviary(cameraProfilefileUri);
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case PICK_CAMERA_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    // Relies on the Uri set in startCamera, or the one restored in onCreate.
                    callAviary(cameraProfilefileUri);
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case AVIARY_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    // The editor returns its output Uri as the intent data. Its file path is
                    // decoded when the image was edited.
                    mImageUri = data.getData();

                    Bundle extra = data.getExtras();

                    if (null != extra) {

                        // image has been changed by the user?
                        boolean changed = extra.getBoolean("bitmap-changed");
                        if (changed) {
                            profileBitmap = BitmapFactory.decodeFile(mImageUri.getPath());
                            profileImageView.setImageBitmap(profileBitmap);
                        } else {
                            // The source image is decoded instead. If that yields null, the
                            // previous bitmap and view stay as they were.
                            Bitmap newProfileBitmap = Utils.decodeUri(this, cameraProfilefileUri);
                            if (newProfileBitmap != null) {
                                profileBitmap = newProfileBitmap;
                                profileImageView.setImageBitmap(profileBitmap);
                            }
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here, because onActivityResult runs after onCreate when a recreated
            // activity gets its result.
            cameraProfilefileUri = savedInstanceState.getParcelable("cameraProfilefileUri");
        }
        setTitle("Profile");
        setContentView(R.layout.activity_settings_profile);
        setToolBarTitle(getString(R.string.profile));
        // Kept hidden until the inAllCases callback in getProfileData shows it.
        findViewById(R.id.root).setVisibility(View.GONE);
        // The loaded status text is matched against these entries by position.
        relationships = getResources().getStringArray(R.array.relationship_status);
        profileImageView = (ImageView) findViewById(R.id.settings_profile_image);
        phone = (EditText) findViewById(R.id.settings_phone);
        websSite = (EditText) findViewById(R.id.settings_website);
        youTube = (EditText) findViewById(R.id.settings_youtube);
        pInterest = (EditText) findViewById(R.id.settings_pinterest);
        Tumblr = (EditText) findViewById(R.id.settings_tumblr);

        Bio = (EditText) findViewById(R.id.settings_bio);
        relationshipStatus = (Spinner) findViewById(R.id.settings_Relationship);

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                postProfileSettings();
            }
        });


        relationshipStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only the position is stored. It is sent the next time the user saves.
                relationshipstatus = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.profile_picture_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickFromPopup(v);
            }
        });
        getProfileData();

    }

    @Override
    protected void onDestroy() {
        if (profileBitmap != null) {
            profileBitmap.recycle();
        }
        profileBitmap = null;
        hideProgress();
        super.onDestroy();
    }

    private void pickFromPopup(View v) {
        PopupMenu popup = new PopupMenu(SettingsProfileActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_pick_from, popup.getMenu());
        // Only the gallery and camera items are handled below, so the gif item is hidden.
        popup.getMenu().findItem(R.id.gif).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.gallery:

                        pickGallery();

                        break;
                    case R.id.camera:
                        startCamera();
                        break;
                }
                // Every item click counts as handled, including items with no matching case.
                return true;
            }

        });
        popup.show();
    }

    private void pickGallery() {
        // Asks for any image type. The result arrives under PICK_GALLERY_PROFILE.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        startActivityForResult(getIntent, PICK_GALLERY_PROFILE);
    }

    private void startCamera() {
        Intent imageIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // The target is stored before launch, because the camera result is matched back to this
        // field and not to the returned intent.
        cameraProfilefileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraProfilefileUri);
        startActivityForResult(imageIntent, PICK_CAMERA_PROFILE);
    }

    Uri getOutputMediaFileUri(int type) {
        return getOutputMediaFile(type) != null ? Uri.fromFile(getOutputMediaFile(type)) : null;
    }

    private void getProfileData() {
        showProgress();
        // The profile to load is the one whose id is kept in the stored "id" preference.
        RequestFactory.aboutUser().
                withParam().id(data().getLongPreference("id"))
                .end()
                .inAllCases(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after both success and failure, so the form appears even when
                        // loading failed.
                        hideProgress();
                        findViewById(R.id.root).setVisibility(View.VISIBLE);
                    }
                })
                .succeed(new Response.Listener<User>() {
                    @Override
                    public void onResponse(final User user) {
                        // The spinner selection is posted to the spinner's message queue, so it
                        // runs after this callback returns.
                        relationshipStatus.post(new Runnable() {
                            @Override
                            public void run() {

                                if (user.getRelationshipStatus() != null) {
                                    for (int i = 0; i < relationships.length; i++) {

                                        // Entries are lowercased and trimmed, but the server's
                                        // value is compared as it is. For example, "Single"
                                        // becomes "single" and matches only a server value of
                                        // "single". The loop does not stop, so the last matching
                                        // entry wins.
                                        if (relationships[i].toLowerCase().trim().equals(user.getRelationshipStatus())) {
                                            relationshipstatus = i;
                                            relationshipStatus.setSelection(i);
                                        }
                                    }

                                }
                            }
                        });

                        phone.setText(user.getPhone());
                        websSite.setText(user.getWebsite());
                        pInterest.setText(user.getPinterest());
                        youTube.setText(user.getYoutube());
                        Tumblr.setText(user.getTumblr());
                        Bio.setText(user.getBio());

                        // The current picture is only shown here. profileBitmap stays null until
                        // the user edits a new one.
                        Utils.setImageUser(SettingsProfileActivity.this, profileImageView, user.getProfilePicture());
                    }
                }).error(new SnackDisplayOrLogoutErrorListener(this))
                .send();
    }

    File compressProfilePicture() {
        // profileBitmap is passed as it stands, including when no new picture was chosen.
        return Utils.getFileFromBitmpap(profileBitmap, false);
    }

    private void postProfileSettings() {

        // Only the website is checked, and an empty one is allowed. "my site" fails the full
        // WEB_URL match and stops the save.
        website = websSite.getText().toString().trim();
        if (!website.isEmpty()) {
            if (!Patterns.WEB_URL.matcher(website).matches()) {
                showSnack(getString(R.string.please_enter_valid_website));
                return;
            }
        }

        // The auth token comes from stored preferences. Phone and bio are sent untrimmed, while
        // the link fields are trimmed.
        RequestFactory.editUserInfo().withParam()
                .token(data().getPreference("auth_token"))
                .phoneNumber(phone.getText().toString())
                .bio(Bio.getText().toString())
                .website(websSite.getText().toString().trim())
                .youtube(youTube.getText().toString().trim())
                .pinterest(pInterest.getText().toString().trim())
                .tumblr(Tumblr.getText().toString().trim())
                .relationshipId(relationship_id)
                .relationshipStatus(relationshipstatus)
                .image(compressProfilePicture())
                .end()
                .inAllCases(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                })
                .succeed(new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        // The returned picture URL is stored under TAG, then the screen closes.
                        cookies().userProfilePicture().save(user.getProfilePicture(), TAG);
                        Toast.makeText(SettingsProfileActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).error(new SnackDisplayOrLogoutErrorListener(this))
                .send();
    }

    void callAviary(Uri imageUri) {
        // The source image goes to the editor as the intent data, and its result comes back under
        // AVIARY_PROFILE.
        Intent newIntent = new Intent(this, FeatherActivity.class);
        newIntent.setData(imageUri);
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));

        //output quality
        newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp4.ordinal());
        startActivityForResult(newIntent, AVIARY_PROFILE);
    }
}
