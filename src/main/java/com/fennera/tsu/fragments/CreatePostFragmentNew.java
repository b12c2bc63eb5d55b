/*
 * Screen for composing a post and publishing it to the user's own feed, to another user's profile
 * (the recipient_id intent extra) or to a group (the arguments set by inGroup). The user attaches
 * an image or GIF from the camera, the gallery, the GIF recorder or a share intent, optionally
 * edits stills in the Aviary editor, and can add a title, privacy, location, social share toggles
 * and a link preview built by getLinks from URLs in the text. fileUri, imageBitmap, gifFile,
 * isGif, currentLink and currentpicture carry this state between the picker callbacks in
 * onActivityResult and the request builders. postFeed validates, disables input, sends a multipart
 * request and on success inserts the new item into cached feeds before closing the screen or
 * handing off to SMS.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.settings.SettingsSocialNetworksActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.param.CreatePostInGroupParam;
import com.fennera.tsu.api.param.CreatePostParam;
import com.fennera.tsu.api.param.Param;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.gifcreator.GifCameraActivity;
import com.fennera.tsu.gifcreator.InfiniteGifDrawable;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.MentionEnableTextView;
import com.fennera.tsu.views.ResizableImageViewGif;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifError;

/**
 * data(), cookies(), showSnack, trackGA and startActivitySliding are inherited, since this class
 * does not define them.
 */
public class CreatePostFragmentNew extends BaseFragment {
	// ==========================================================================
	// Private static fields
	// ==========================================================================
    private static final String TAG = "CreatePostFragmentNew";
    /**
     * Request codes passed to startActivityForResult; onActivityResult chooses how to handle a
     * result by this value alone, so each launched activity needs its own code.
     */
    private static final int AVIARY = 103;
    /**
     * Only this type makes getOutputMediaFile create a file path; any other type yields null.
     */
    private static final int MEDIA_TYPE_IMAGE = 2;
    private static final int PICK_CAMERA = 102;
    private static final int PICK_GALLERY = 101;
    private static final int PICK_GIF = 105;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Subfolder of the public Pictures directory where camera captures are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "tsu";
    /**
     * Argument keys written by inGroup: postFeed reads the id to pick the group request, and
     * onCreateView shows the name as the recipient label.
     */
    private static final String KEY_ID_GROUP = "key_id_group";
    private static final String KEY_NAME_GROUP = "key_name_group";

	// ==========================================================================
    // injected fields
    // ==========================================================================
    @InjectView(R.id.postContent) MentionEnableTextView postContent;
    /**
     * These fields are filled by ButterKnife.inject in onCreateView and nulled by the injector's
     * reset; they are package-visible because the injector assigns them directly.
     */
    @InjectView(R.id.privacyBtn) ImageView privacyBtn;
    @InjectView(R.id.location) TextView location;
    @InjectView(R.id.postImageView) ImageView postImageView;
    @InjectView(R.id.userImage) ImageView userImage;
    @InjectView(R.id.feedUser) TextView feedUser;
	@InjectView(R.id.feedUserIndication) TextView feedUserIndication;
	@InjectView(R.id.feedUserRecipient) TextView feedUserRecipient;
    @InjectView(R.id.share_facebook) ImageView share_facebook;
    @InjectView(R.id.editImage) ImageView editImage;
    @InjectView(R.id.share_sms) ImageView share_sms;
    @InjectView(R.id.share_twitter) ImageView share_twitter;
    @InjectView(R.id.addTitleBtn) ImageView addTitleBtn;
    @InjectView(R.id.deleteImage) ImageView deleteImage;
    @InjectView(R.id.cameraBtn) ImageView cameraBtn;
    @InjectView(R.id.postTitle) EditText postTitle;
    @InjectView(R.id.layout_title) LinearLayout layout_title;
    @InjectView(R.id.layout_image) RelativeLayout layout_image;
    @InjectView(R.id.divider_title) View divider_title;
	@InjectView(R.id.title_link) TextView title_link;
	@InjectView(R.id.text_link) TextView text_link;
	@InjectView(R.id.link_link) TextView link_link;
	@InjectView(R.id.chose_previous_preview) ImageView chose_previous_preview;
	@InjectView(R.id.chose_next_preview) ImageView chose_next_preview;
	@InjectView(R.id.layout_link) RelativeLayout link_layout;
    @InjectView(R.id.loading_publish) View loading_publish;
    @InjectView(R.id.publish) Button publish;
    @InjectView(R.id.imageGif) ResizableImageViewGif imageGif;

	// ==========================================================================
	// Private fields
	// ==========================================================================
    private JSONObject currentLink;
    /**
     * currentLink is the parsed link response accepted by getLinks; currentpicture indexes its
     * pictures array and decides which picture createPostRequest sends as the link picture.
     */
    private int currentpicture;
    private View appView;
    /**
     * Handles the views that onCreateView wires by hand (privacyBtn and location) and dispatches
     * on the view id; ids it does not know are ignored.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.privacyBtn:
                    privacyPopup(v);
                    break;
                case R.id.location:
                    OpenLocationList();
                    break;
                case R.id.btn_camera:
                    pickFromPopup(v);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Gates publish(): setEnableAll(false) clears it while a post is in flight, and the success
     * and error handlers set it back.
     */
    boolean enablePost = true;
    /**
     * 0 means public and 1 means friends, matching the snack texts in privacyPopup; the value is
     * sent as the post's privacy.
     */
    private int privacySetting = 0;
    private boolean shareSMS = false;
    private boolean shareTwitter = false;
    private boolean shareFacebook = false;
    private boolean has_title = false;
    /**
     * Decoded still image shown in postImageView; compressPicture turns it into the uploaded file,
     * and it is recycled when replaced and in onDestroy.
     */
    private Bitmap imageBitmap;
    /**
     * Besides the camera target it also holds the picked gallery, GIF or shared Uri, and it is
     * saved in onSaveInstanceState so the camera result can still find the photo after recreation.
     */
    private Uri fileUri; // file url to store image
    /**
     * Two thirds of the display width in pixels, set in onCreate and used as both sides of the GIF
     * preview; a 1080-pixel-wide screen gives 720.
     */
    private int twoThird;
    /**
     * Share-intent content that arrives in onCreate before the view exists; onCreateView applies
     * it once the views are bound.
     */
    private Uri imageFromIntent;
    private String textFromIntent;
	/**
	 * True while the attachment is a GIF; it stops editImage from opening the editor and picks the
	 * gif analytics label.
	 */
	private boolean isGif = false;
	private File gifFile;
    private Display display;
	/**
	 * From the recipient_id extra, 0 when absent; after a successful post it chooses whose profile
	 * cache gets the new item.
	 */
	private long recipientId;

	// ==========================================================================
	// Public methods
	// ==========================================================================
    public static CreatePostFragmentNew inMyFeed() {
        // No arguments are set, so postFeed finds no group id and sends the plain create-post
        // request.
        return new CreatePostFragmentNew();
    }
	
    /**
     * Id and name go into the arguments Bundle, which the framework keeps across fragment
     * recreation.
     */
    public static CreatePostFragmentNew inGroup(long idGroup, String nameGroup){
        CreatePostFragmentNew fragment = new CreatePostFragmentNew();
        Bundle args = new Bundle();
        args.putLong(KEY_ID_GROUP, idGroup);
        args.putString(KEY_NAME_GROUP, nameGroup);
        fragment.setArguments(args);
        return fragment;
    }

	// ==========================================================================
	// Private static methods
	// ==========================================================================
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // mkdirs only runs when the folder is missing, and its false result on failure leads to
        // the null return.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            File mediaFile;
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + System.nanoTime() + ".jpeg");
            } else {
                //    If you want to make a video you need to implement it here.
                mediaFile = null;
            }
            return mediaFile;
        }
        return null;
    }

	// ==========================================================================
	// Public methods
	// ==========================================================================
    @OnClick(R.id.publish) void publish() {
        // A tap is ignored while enablePost is false, so a request already in flight is not
        // repeated.
        if (enablePost) {
            postFeed(postContent.getText().toString());
        }
    }

    @OnClick(R.id.share_twitter) void switchTwitterShare() {
        // The share flag flips only when the stored twitter preference is "true"; otherwise the
        // flag stays as it is and the user is sent to the social network settings with a toast.
        // The icon mirrors the flag, green when on.
        if ("true".equals(data().getPreference("twitter"))) {
            this.shareTwitter = !shareTwitter;
            share_twitter.setImageResource(shareTwitter ? R.drawable.twitter_green : R.drawable.twitter_grey);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.you_need_to_connect_twitter), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), SettingsSocialNetworksActivity.class));
        }
    }

	@OnClick(R.id.share_facebook) void switchFacebookShare() {
        // Same rule as the Twitter toggle, keyed on the stored facebook preference.
        if ("true".equals(data().getPreference("facebook"))) {
            this.shareFacebook = !shareFacebook;
            share_facebook.setImageResource(shareFacebook ? R.drawable.fb_green : R.drawable.fb_grey);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.you_need_to_connect_facebook), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), SettingsSocialNetworksActivity.class));
        }
    }

	@OnClick(R.id.share_sms) void switchSMSShare() {
        // Needs no connected account; when set, a successful post opens an SMS with the post link
        // instead of closing the screen.
        this.shareSMS = !shareSMS;
        share_sms.setImageResource(shareSMS ? R.drawable.sms_green : R.drawable.sms_grey);
    }

    @OnClick(R.id.addTitleBtn) void addTitle() {
        // has_title only records the state; the request always sends postTitle's text.
        has_title = true;
        addTitleBtn.setVisibility(View.GONE);
        layout_title.setVisibility(View.VISIBLE);
        divider_title.setVisibility(View.VISIBLE);
        postContent.clearFocus();
        postTitle.requestFocus();
    }

    @OnClick(R.id.removeTitle) void removeTitle() {
        has_title = false;
        addTitleBtn.setVisibility(View.VISIBLE);
        layout_title.setVisibility(View.GONE);
        divider_title.setVisibility(View.GONE);
        postContent.requestFocus();
        postTitle.clearFocus();
        // Clearing the text matters because createPostRequest sends postTitle's content whether or
        // not the title row is shown.
        postTitle.setText("");
    }

    @OnClick(R.id.deleteImage) void deleteImage() {
        // The preview hides at once and gifFile is dropped so no GIF is uploaded, while the bitmap
        // is cleared after the same 500 ms delay that displayImage and displayGif use before
        // showing layout_image.
        layout_image.setVisibility(View.GONE);
        gifFile = null;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postImageView.setImageBitmap(null);
                imageBitmap = null;
            }
        }, 500);
		// An empty pictures array makes the length check in createPostRequest fail, so no link
		// picture is sent while the link, title and description still are.
		if(currentLink != null) {
			try {
				currentLink.put("pictures", new JSONArray());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }

    @OnClick(R.id.postImageView) void editImage() {
        // GIFs cannot be edited; stills open the editor on fileUri, and the result returns under
        // AVIARY.
        if(!isGif) {
            callAviary(fileUri);
        }
    }

    @OnClick(R.id.cameraBtn) void pickCamera(View v) {
        pickFromPopup(v);
    }

	@OnClick(R.id.remove_link) void removeLink() {
		// With currentLink null, createPostRequest sends no link fields and the success handler no
		// longer labels the post as a link.
		link_layout.setVisibility(View.GONE);
		currentLink = null;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Options menu support is requested before super.onCreate runs.
		setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // fileUri is restored first so that a camera result arriving after recreation can
            // still be shown.
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        // The camera is opened only on first creation, so a recreated screen does not open it
        // again.
        if (savedInstanceState == null && getActivity().getIntent().getBooleanExtra("takePicture", false)) {
            startCamera();
        }
        if (getActivity().getIntent().getBooleanExtra("takeGallery", false)) {
            pickGallery();
        }
        if (getActivity().getIntent().getBooleanExtra("takeGif", false)) {
            pickGif();
        }
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_tsu), null);
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                handleSendImage(intent);
            }
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division rounds down: a width of 1000 gives 666.
        twoThird = size.x * 2 / 3;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and injected before any field use below; setFragment hands this
        // fragment to the text view.
        appView = inflater.inflate(R.layout.fragment_create_post_new, container, false);
        ButterKnife.inject(this, appView);
        postContent.setFragment(this);
        feedUser.setText(data().getPreference("full_name"));
		recipientId = getActivity().getIntent().getLongExtra("recipient_id", 0);
		// The recipient label shows only for another user's profile; 0 or the user's own id means
		// the user's own feed.
		if(recipientId > 0 && recipientId != data().getLongPreference("id")){
			feedUserIndication.setText(">");
			feedUserRecipient.setText(getActivity().getIntent().getStringExtra("recipient_full_name"));
		}
		// Runs after the recipient check, so in a group the group name replaces any recipient
		// name.
		if(getArguments() != null && getArguments().getString(KEY_NAME_GROUP) != null){
            feedUserIndication.setText(">");
            feedUserRecipient.setText(getArguments().getString(KEY_NAME_GROUP));
        }
        Utils.setImageUser(getActivity().getApplicationContext(), userImage, cookies().userProfilePicture().retrieve());
        privacyBtn.setOnClickListener(listener);
        location.setOnClickListener(listener);
        if (textFromIntent != null) {
            // Posted to the view's queue so the text is set once the view is attached, after
            // onCreate stored it.
            postContent.post(new Runnable() {
                @Override
                public void run() {
                    postContent.requestFocus();
                    postContent.setText(textFromIntent);
                    postContent.setLines(postContent.getLineCount());
                }
            });
        }
        if (imageFromIntent != null) {
            postImageView.post(new Runnable() {
                @Override
                public void run() {
                    // fileUri was set to the shared Uri by handleSendImage; the activity check
                    // skips decoding if the fragment detached before the runnable ran.
                    if (getActivity() != null) displayImage(fileUri);
                }
            });
        }
        if (data().getCurrentLocation() != null) {
            location.setText(data().getCurrentLocation().optString("name"));
        }
        return appView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because OpenLocationList clears the location before opening
        // the picker in another activity; returning shows the chosen place name or the
        // add_location prompt.
        if(data().getCurrentLocation() != null) {
            location.setText(data().getCurrentLocation().optString("name"));
        } else {
            location.setText(getString(R.string.add_location));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation while the camera app is in front.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    public void onDestroy() {
        // Recycling frees the bitmap's pixel memory; the field is then nulled so no later code
        // touches the recycled bitmap.
        if (imageBitmap != null) imageBitmap.recycle();
        imageBitmap = null;
        super.onDestroy();
    }

	// ==========================================================================
	// Private methods
	// ==========================================================================
    private void OpenLocationList() {
        // The current location is cleared first, so cancelling the picker or ignoring the GPS
        // dialog leaves the post without a location. When both the GPS and network providers are
        // off the user is asked to enable them; otherwise the location list opens in
        // RightPanelActivity.
        data().setCurrentLocation(null);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
            showDialogGPS();
        } else {
            startActivitySliding(
                    new Intent(getActivity(), RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.LOCATION));
        }
    }

    private void privacyPopup(View v) {
        // Toggles between 0 and 1, switching the icon and showing a snack that names the new
        // audience.
        if (privacySetting == 0) {
            privacySetting = 1;
            privacyBtn.setImageResource(R.drawable.mention_on);
            showSnack(getString(R.string.privacy_friends_text));
        } else {
            privacySetting = 0;
            privacyBtn.setImageResource(R.drawable.public_post);
            showSnack(getString(R.string.privacy_public_text));
        }
    }

    private void pickFromPopup(View v) {
        // The popup is anchored at the tapped view; returning true marks every item click as
        // handled, including ids with no action.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.popup_pick_from, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.camera:
                        startCamera();
                        break;
                    case R.id.gallery:
                        pickGallery();
                        break;
                    case R.id.gif:
                        pickGif();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void pickGallery() {
        // Opens a chooser over ACTION_GET_CONTENT with ACTION_PICK on the media store as an extra
        // starting option; the picked Uri comes back under PICK_GALLERY.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        startActivityForResult(chooserIntent, PICK_GALLERY);
    }

    private void pickGif() {
        // The GIF recorder's result Uri is handled under PICK_GIF, which shows it as a GIF without
        // probing it.
        startActivityForResult(new Intent(getActivity(), GifCameraActivity.class), PICK_GIF);
    }

    private void startCamera() {
        // fileUri is set before launch because the camera writes to EXTRA_OUTPUT and PICK_CAMERA
        // reads fileUri, not the result intent.
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(imageIntent, PICK_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        this.fileUri = selectedImage;
                        try {
                            // Gallery picks are tried as GIFs first: if GifDrawable decodes the
                            // content with NO_ERROR it is shown as a GIF, while a decode error or
                            // an exception (for example with a PNG) falls back to displayImage.
                            GifDrawable gifImage = new GifDrawable(getActivity().getContentResolver(), fileUri);
                            if (GifError.NO_ERROR.equals(gifImage.getError())) displayGif();
                            else displayImage(fileUri);
                        } catch (Exception e) {
                            displayImage(fileUri);
                        }
                    }
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case PICK_GIF:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        this.fileUri = selectedImage;
                        displayGif();
                    }
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case PICK_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // fileUri is the EXTRA_OUTPUT path chosen in startCamera, or the value
                    // restored in onCreate after recreation.
                    if (fileUri != null) displayImage(fileUri);
                } else {
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case AVIARY:
                // When the editor returns no intent, outputInfo stays an empty Bundle,
                // bitmap-changed reads as false and the unedited fileUri is shown again. With an
                // intent whose extras say bitmap-changed is true, the edited output Uri is shown.
                // A returned intent with no extras leaves the preview as it was.
                Uri outputData = null;
                Bundle outputInfo = new Bundle();
                if (data != null) {
                    outputData = data.getData();
                    outputInfo = data.getExtras();
                } else if (fileUri != null) {
                    outputData = fileUri;
                }
                if (outputInfo != null && outputData != null) {
                    boolean changed = outputInfo.getBoolean("bitmap-changed");
                    if (changed) {
                        displayImage(outputData);
                    } else {
                        displayImage(fileUri);
                    }
                }
                break;
        }
    }

    /**
     * Puts the preview in still-image mode by clearing GIF state, then decodes the Uri: a scheme
     * other than file goes through Utils.decodeUri, and a file or scheme-less Uri is read from its
     * path; a null Uri clears the image.
     */
    private void displayImage(Uri uri) {
		isGif = false;
		gifFile = null;
        imageGif.setImageResource(0);
        imageGif.setVisibility(View.GONE);
        postImageView.setVisibility(View.VISIBLE);
        Bitmap previousBitmap = imageBitmap;
        if (uri == null) {
            imageBitmap = null;
        } else {
            if (uri.getScheme() != null && !uri.getScheme().equals("file")) {
                imageBitmap = Utils.decodeUri(getActivity(), uri);
            } else {
                imageBitmap = BitmapFactory.decodeFile(uri.getPath());
            }
        }
        postImageView.setImageBitmap(imageBitmap);
        // The old bitmap is recycled only after the view holds the new one, so the view never
        // draws recycled pixels.
        if (previousBitmap != null) previousBitmap.recycle();
        // layout_image appears after 500 ms; isFormValid reads this visibility, so an image with
        // no text only counts once it is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_image.setVisibility(View.VISIBLE);
            }
        }, 500);
        // The edit icon is shown for stills and made invisible again by displayGif.
        editImage.setVisibility(View.VISIBLE);
        postContent.requestFocus();
    }

	/**
	 * fileUri must be non-null here, as both callers check it first. A file Uri is used in place,
	 * while other Uris are copied into the cache by getSourceStream; fileUri is then nulled.
	 * imageBitmap is set to null so no still image stays attached next to the GIF.
	 */
	private void displayGif() {
		try {
			isGif = true;
            imageBitmap = null;
			imageGif.setVisibility(View.VISIBLE);
            imageGif.setFixedWidth(twoThird);
            imageGif.setFixedHeight(twoThird);
            postImageView.setImageResource(0);
			postImageView.setVisibility(View.GONE);
			if ("file".equals(fileUri.getScheme())) {
				gifFile = new File(fileUri.getPath());
			} else {
				gifFile = getSourceStream(fileUri);
            }
			if(gifFile != null) {
				// The GIF preview is built from the file itself, which is also the file gifData
				// hands to the request.
				imageGif.setImageDrawable(new InfiniteGifDrawable(gifFile));
			} else {
				showSnack(getString(R.string.unable_reach_media));
			}
			fileUri = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_image.setVisibility(View.VISIBLE);
            }
        }, 500);
        editImage.setVisibility(View.INVISIBLE);
    }

	// copies the content behind the uri into a temporary gif file in the cache directory
	private File getSourceStream(Uri uri) {
		FileInputStream input = null;
		// From KitKat on the content is read through a file descriptor; older releases use
		// openInputStream, whose result is cast to FileInputStream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ParcelFileDescriptor parcelFileDescriptor = null;
			try {
				parcelFileDescriptor =
						getActivity().getContentResolver().openFileDescriptor(uri, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A null here makes displayGif show unable_reach_media.
			if (parcelFileDescriptor == null) return null;
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			input = new FileInputStream(fileDescriptor);
		} else {
			try {
				input = (FileInputStream) getActivity().getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		File temp = null;
		try {
			// The name is fixed, so each content GIF replaces the previous copy in the cache
			// folder.
			temp = new File(getActivity().getCacheDir(), "temp.gif");
			OutputStream output = new FileOutputStream(temp);
			try {
				try {
					// Copies in 4 KiB chunks until read returns -1; the output stream is closed in
					// its own finally even when a write fails.
					byte[] buffer = new byte[4 * 1024]; // or other buffer size
					int read;
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
					output.flush();
				} finally {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The input stream is closed in the outer finally in both branches.
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

    private RequestBuilder<FeedItem, ? extends Param> createPostRequest(String text) {
        CreatePostParam param = RequestFactory.createPost(getActivity()).withParam();
		// The recipient is attached only for another user's profile, the same test onCreateView
		// uses for the label.
		if (getActivity().getIntent().getLongExtra("recipient_id", 0) > 0 && getActivity().getIntent().getLongExtra("recipient_id", 0) != data().getLongPreference("id")){
			param.recipientId(getActivity().getIntent().getLongExtra("recipient_id", 0));
        }
		// Still image and GIF are both passed; deleteImage, displayImage and displayGif keep at
		// most one of them set by clearing the other's field.
		param.token(SessionData.getInstance(getActivity()).getPreference("auth_token"))
                .text(text)
                .userId(SessionData.getInstance(getActivity()).getLongPreference("id"))
                .privacy(privacySetting)
                .title(postTitle.getText().toString())
                .shareTwitter(shareTwitter)
                .shareFacebook(shareFacebook)
                .gif(gifData())
                .image(compressPicture());

		// Latitude and longitude come as strings from the nested location object of the chosen
		// place.
		if(data().getCurrentLocation() != null) {
            param.locationName(data().getCurrentLocation().optString("name"));
			param.latitude(data().getCurrentLocation().optJSONObject("location").optString("lat"));
			param.longitude(data().getCurrentLocation().optJSONObject("location").optString("lng"));
        }

		// Link fields go only for a non-empty link, and the picture only while pictures is
		// non-empty, using currentpicture; with three pictures and currentpicture 2, the third
		// picture's path is sent.
		if(currentLink != null && currentLink.has("link") && !"".equals(currentLink.optString("link"))) {
			param.hasLink(true);
			param.link(currentLink.optString("link"));
			param.linkTitle(currentLink.optString("title"));
			param.linkDesc(currentLink.optString("description"));
			if(currentLink.has("pictures") && currentLink.optJSONArray("pictures").length() > 0){
				param.linkPicture(currentLink.optJSONArray("pictures").optJSONObject(currentpicture).optString("link_image_path"));
			}
		}
		// Multipart is forced because image and GIF files travel in the same request as the text
		// fields.
		return (RequestBuilder<FeedItem, ? extends Param>) param.end().forceMultiPart();
	}
    /**
     * Same fields as createPostRequest plus the group id; a change to one builder has to be made
     * in both.
     */
    private RequestBuilder<FeedItem, ? extends Param> createPostRequestInGroup(String text, long idGroup) {
        CreatePostInGroupParam param = RequestFactory.createPostInGroup(getActivity()).withParam();
        if (getActivity().getIntent().getLongExtra("recipient_id", 0) > 0 && getActivity().getIntent().getLongExtra("recipient_id", 0) != data().getLongPreference("id")){
            param.recipientId(getActivity().getIntent().getLongExtra("recipient_id", 0));
        }
        param.token(SessionData.getInstance(getActivity()).getPreference("auth_token"))
                .groupId(idGroup)
                .text(text)
                .userId(SessionData.getInstance(getActivity()).getLongPreference("id"))
                .privacy(privacySetting)
                .title(postTitle.getText().toString())
                .shareTwitter(shareTwitter)
                .shareFacebook(shareFacebook)
                .gif(gifData())
                .image(compressPicture());

        if(data().getCurrentLocation() != null) {
            param.locationName(data().getCurrentLocation().optString("name"));
            param.latitude(data().getCurrentLocation().optJSONObject("location").optString("lat"));
            param.longitude(data().getCurrentLocation().optJSONObject("location").optString("lng"));
        }

        if(currentLink != null && currentLink.has("link") && !"".equals(currentLink.optString("link"))) {
            param.hasLink(true);
            param.link(currentLink.optString("link"));
            param.linkTitle(currentLink.optString("title"));
            param.linkDesc(currentLink.optString("description"));
            if(currentLink.has("pictures") && currentLink.optJSONArray("pictures").length() > 0){
                param.linkPicture(currentLink.optJSONArray("pictures").optJSONObject(currentpicture).optString("link_image_path"));
            }
        }
        return (RequestBuilder<FeedItem, ? extends Param>) param.end().forceMultiPart();
    }

    /**
     * Valid when the text has at least one character, spaces included, or the image area is
     * visible; a link preview that shows a picture therefore counts even with no text.
     */
    private Boolean isFormValid() {
        return postContent.getText().toString().length() >= 1 || layout_image.getVisibility() != View.GONE;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Activate, which opens the location
     * source settings, or Ignore.
     */
    private void showDialogGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Story location");
        builder.setMessage("Activate to add a location to your story");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

	File compressPicture() {
        // imageBitmap is null after deleteImage's delayed clear or displayGif.
        return Utils.getFileFromBitmpap(imageBitmap, false);
    }

	File gifData() {
        return gifFile;
    }

    /**
     * getOutputMediaFile is called once for the null check and again for the Uri; a null result
     * shows a snack and returns null, which startCamera passes on as EXTRA_OUTPUT.
     */
    Uri getOutputMediaFileUri(int type) {
        Uri uri;
        if (getOutputMediaFile(type) != null) {
            uri = Uri.fromFile(getOutputMediaFile(type));
        } else {
            showSnack(getString(R.string.sorry_something_is_wrong));
            uri = null;
        }
        return uri;
    }

	void handleSendText(Intent intent) {
        final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // The view exists only after onCreateView; when called from onCreate the text is
            // stored and applied there.
            if (appView != null && postContent != null) {
                postContent.post(new Runnable() {
                    @Override
                    public void run() {
                        postContent.requestFocus();
                        postContent.setText(sharedText);
                        postContent.setLines(postContent.getLineCount());
                        postContent.requestFocus();
                    }
                });
            } else {
                this.textFromIntent = sharedText;
            }
        }
    }

	void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // fileUri is always set, so the later display in onCreateView and the editor both use
            // the shared image.
            this.fileUri = imageUri;
            if (appView != null && layout_image != null) {
                displayImage(fileUri);
                postContent.requestFocus();
            } else {
                this.imageFromIntent = imageUri;
            }
        }
    }

	void setEnableAll(boolean enable) {
        // Locks the listed controls and the publish gate while a post is being sent; the error
        // handler calls it with true.
        this.enablePost = enable;
        this.location.setEnabled(enable);
        this.share_facebook.setEnabled(enable);
        this.share_twitter.setEnabled(enable);
        this.share_sms.setEnabled(enable);
        this.chose_next_preview.setEnabled(enable);
        this.chose_previous_preview.setEnabled(enable);
        this.title_link.setEnabled(enable);
        this.addTitleBtn.setEnabled(enable);
        this.privacyBtn.setEnabled(enable);
        this.postContent.setEnabled(enable);
        this.publish.setEnabled(enable);
        this.editImage.setEnabled(enable);
        this.cameraBtn.setEnabled(enable);
        this.deleteImage.setEnabled(enable);
    }

	public void getLinks(String text) {
		// Runs the same validity and connection checks as postFeed, then sends only the first URL
		// pullLinks finds to requestParseUrl. The reply is applied only while the fragment is
		// still attached, and a parse error leaves the current preview untouched.
		if(getActivity() != null && isAdded()) {
            if (!isFormValid()) {
                showSnack(getString(R.string.err_create_story));
            } else if (!TSUServerRequest.checkForConnection(getActivity())) {
                showSnack(getString(R.string.no_internet));
            } else if (pullLinks(text).size() > 0) {
                TSUServerRequest.requestParseUrl(getActivity(), pullLinks(text).get(0), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject link) {
                        if(getActivity() != null && isAdded()) {
        	// A reply counts as a link only when provider_display is non-empty; otherwise the
        	// preview is hidden.
        	if (link.has("provider_display") && !"".equals(link.optString("provider_display"))) {
				currentLink = link;
				link_layout.setVisibility(View.VISIBLE);
				// Each accepted reply restarts at picture 0 and shows the arrows only for more
				// than one picture; the image area is shown only when the first picture has a
				// non-empty path.
				if(link.optJSONArray("pictures").length() > 0){
					// The edit icon is hidden because the preview is a remote picture, not a local
					// file the editor could open.
					editImage.setVisibility(View.GONE);
					currentpicture = 0;
					final JSONArray pictures = link.optJSONArray("pictures");
					chose_next_preview.setVisibility(pictures.length() > 1 ? View.VISIBLE : View.GONE);
					chose_previous_preview.setVisibility(pictures.length() > 1 ? View.VISIBLE : View.GONE);
					if (pictures.optJSONObject(0).has("link_image_path") && !"".equals(pictures.optJSONObject(0).optString("link_image_path"))) {
						layout_image.setVisibility(View.VISIBLE);
						if (getActivity() != null && isAdded()) {
							Jaqen.with(getActivity()).load(pictures.optJSONObject(0).optString("link_image_path")).into(postImageView);
						}
					} else {
						layout_image.setVisibility(View.GONE);
					}
					// The arrow listeners capture this reply's pictures array and wrap the shared
					// currentpicture index: with three pictures, next moves 2 to 0 and previous
					// moves 0 to 2.
					chose_next_preview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentpicture++;
							if(currentpicture > pictures.length()-1){
								currentpicture = 0;
							}
							if (pictures.optJSONObject(currentpicture).has("link_image_path") && !"".equals(pictures.optJSONObject(currentpicture).optString("link_image_path"))) {
								if (getActivity() != null && isAdded()) {
									Jaqen.with(getActivity()).load(pictures.optJSONObject(currentpicture).optString("link_image_path")).into(postImageView);
								}
							}
						}
					});
					chose_previous_preview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentpicture--;
							if(currentpicture < 0){
								currentpicture = pictures.length()-1;
							}
							if (pictures.optJSONObject(currentpicture).has("link_image_path") && !"".equals(pictures.optJSONObject(currentpicture).optString("link_image_path"))) {
								if (getActivity() != null && isAdded()) {
									Jaqen.with(getActivity()).load(pictures.optJSONObject(currentpicture).optString("link_image_path")).into(postImageView);
								}
							}
						}
					});
				} else {
					layout_image.setVisibility(View.GONE);
				}
				// Title, description and provider rows are each shown with their text or hidden
				// and cleared, so no text from an earlier link remains.
				if (link.has("title") && !"".equals(link.optString("title"))) {
					title_link.setVisibility(View.VISIBLE);
					title_link.setText(link.optString("title"));
				} else {
					title_link.setVisibility(View.GONE);
					title_link.setText("");
				}
				if (link.has("description") && !"".equals(link.optString("description"))) {
					text_link.setVisibility(View.VISIBLE);
					text_link.setText(link.optString("description"));
				} else {
					text_link.setVisibility(View.GONE);
					text_link.setText("");
				}
				if (link.has("provider_display") && !"".equals(link.optString("provider_display"))) {
					link_link.setVisibility(View.VISIBLE);
					link_link.setText(link.optString("provider_display"));
				} else {
					link_link.setVisibility(View.GONE);
					link_link.setText("");
				}
			} else {
				link_layout.setVisibility(View.GONE);
			}
        }
                }
                }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
            }
		}
	}

	void postFeed(String text) {
		if(getActivity() != null && isAdded()) {
            // Input is locked before the request is built, and idGroup is 0 without a group
            // argument, which selects the plain post request.
            if (!isFormValid()) {
                showSnack(getString(R.string.err_create_story));
            } else if (!TSUServerRequest.checkForConnection(getActivity())) {
                showSnack(getString(R.string.no_internet));
            } else {
                setEnableAll(false);
                loading_publish.setVisibility(View.VISIBLE);
                final long idGroup;
                if(getArguments() != null && getArguments().containsKey(KEY_ID_GROUP)){
                    idGroup = getArguments().getLong(KEY_ID_GROUP);
                }else{
                    idGroup = 0;
                }

                RequestBuilder builder;
                if(idGroup > 0){
                    builder = createPostRequestInGroup(text, idGroup);
                }else{
                    builder = createPostRequest(text);
                }
                builder.succeedAndAttached(this, new Response.Listener<FeedItem>() {
                    @Override
                    public void onResponse(FeedItem feedItem) {
                        // Success re-enables publish and the publish gate and clears fileUri so
                        // the used attachment Uri is not reused.
                        publish.setEnabled(true);
                        loading_publish.setVisibility(View.GONE);
                        fileUri = null;
                        enablePost = true;
                        // The analytics label is the first match: a still bitmap (gif or photo by
                        // isGif), then a link, then a location, else text; text plus a location
                        // with no image or link is tracked as location.
                        if (imageBitmap != null) {
                            trackGA(getString(R.string.ga_engagement), getString(R.string.ga_create_post), isGif ? getString(R.string.ga_gif) : getString(R.string.ga_photo));
                        } else if (currentLink != null) {
                            trackGA(getString(R.string.ga_engagement), getString(R.string.ga_create_post), getString(R.string.ga_link));
                        } else if (data().getCurrentLocation() != null) {
                            trackGA(getString(R.string.ga_engagement), getString(R.string.ga_create_post), getString(R.string.ga_location));
                        } else {
                            trackGA(getString(R.string.ga_engagement), getString(R.string.ga_create_post), getString(R.string.ga_text));
                        }
                        if (shareTwitter)
                            trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_twitter), null);
                        if (shareFacebook)
                            trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_facebook), null);
                        if (shareSMS) trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_sms), null);

                        // Own-feed posts go to the front of the news cache; every post goes to the
                        // front of the recipient's profile cache, or of the user's own when
                        // recipientId is 0.
                        if(idGroup == 0) {
                            cookies().news().add(0, feedItem, "CreatePostFragmentNew");
                        }

                        cookies().userProfile(
                                recipientId == 0 ? data().getLongPreference("id") : recipientId
                                ).add(0, feedItem, "CreatePostFragmentNew");

                        // Group posts are added to that group's cache only when the server
                        // returned an item; a null item shows the group_validation toast.
                        if(idGroup > 0 && feedItem != null) {
                            feedItem.setGroupId(idGroup);
                            cookies().postForGroup(idGroup).add(0, feedItem, "CreatePostFragmentNew");
                        }

						if (idGroup > 0 && feedItem == null) {
							Toast.makeText(getActivity(), R.string.group_validation, Toast.LENGTH_LONG).show();
						}

                        // With SMS sharing on, the message is the user's full name, check_post,
                        // share_url, the username, "/" and the post id, and the screen stays open;
                        // otherwise it closes through onBackPressed.
                        if (shareSMS && feedItem != null) {
                            Utils.sendSMS(getActivity(), data().getPreference("full_name") + " "
                                    + getString(R.string.check_post) + " "
                                    + getString(R.string.share_url)
                                    + data().getPreference("username") + "/"
                                    + feedItem.getId());
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                }).errorAndAttached(this, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors unlock input and show the error; status 500 adds a generic snack,
                        // and status 401 logs the user out.
                        setEnableAll(true);
                        loading_publish.setVisibility(View.GONE);
                        Utils.showError(getActivity(), error);
                        if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                            Utils.showSnack(getActivity(), getString(R.string.sorry_something_is_wrong));
                        }
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            data().logout(getActivity());
                        }
                        error.printStackTrace();
                    }
                }).send();
            }
        }
	}

	private ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<String>();
        String regex = "\\(?\\b(http[s]?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return links;
    }

	void callAviary(Uri uri) {
        // Opens the Aviary editor on uri with the API key secret from resources and
        // MegaPixels.Mp4's ordinal as the hi-res output setting; the result comes back under
        // AVIARY.
        Intent newIntent = new Intent(getActivity(), FeatherActivity.class);
        newIntent.setData(uri);
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp4.ordinal());
        startActivityForResult(newIntent, AVIARY);
    }

}
