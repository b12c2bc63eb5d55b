/*
 * Shows a one-to-one message thread and lets the user reply with text, a picture, or both. Pages
 * of messages come from the server through getMessages, which uses the oldest loaded message's id
 * as the "before" cursor. It sorts the shared items list by timestamp, so the oldest message is
 * first and the newest is last. It also asks the server to mark the recipient's unread messages as
 * read. A picture comes from the camera or the gallery and then goes through the Aviary editor
 * (FeatherActivity). The edited bitmap is held in imageBitmap until postMessage sends it as a
 * multipart request.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.android.volley.Response;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.feed.PictureDetailsActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.api.param.MessageSendParam;
import com.fennera.tsu.api.param.Param;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListInverseView;
import com.fennera.tsu.views.adapter.MessagesConversionAdapter;
import com.fennera.tsu.views.adapter.listener.OnMessageDetailClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MessageConversationFragment extends BaseFragment implements OnRefreshListener, OnMessageDetailClickListener {

    private PagingListInverseView listView;

    /**
     * Stays 0 until onCreateView copies it from the current message; it is passed to the adapter
     * when the adapter is built.
     */
    private int recipientVerifiedStatus = 0;

    /**
     * The same list is handed to the adapter, so changes here show after notifyDataSetChanged. It
     * is null until onCreateView creates it, and once sorted, index 0 holds the oldest message.
     */
    private List<MessageItem> items;
    private MessagesConversionAdapter adapter;
    private String recipientID;
    private String recipientProfilePicture;
    private Button sendMessageBtn;
    private EditText replyEditText;
    private ImageView postImageView;
    /**
     * The request codes PICK_GALLERY, PICK_CAMERA and AVIARY are distinct so onActivityResult can
     * route each result to its own branch.
     */
    private static final int PICK_GALLERY = 101;
    private static final int PICK_CAMERA = 102;
    private static final String IMAGE_DIRECTORY_NAME = "tsu";
    /**
     * Holds the camera's output target or the gallery's chosen image. It is saved in
     * onSaveInstanceState and restored in onCreateView, so the camera result can still find its
     * file after the fragment is rebuilt.
     */
    private Uri fileUri;
    private static final int MEDIA_TYPE_IMAGE = 2;
    /**
     * A non-null value means a picture is attached. It enables the popup's remove option,
     * satisfies the send check, and is recycled in onDestroy.
     */
    private Bitmap imageBitmap;

    private static final int AVIARY = 103;

    /**
     * Creating file to store image
     */

    private static File getOutputMediaFile(int type) {
        // Builds a "tsu" folder inside the shared public Pictures directory.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Returns null when the folder neither exists nor can be created; startCamera treats null
        // as a failure.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // Create media file name
            File mediaFile;
            // Only MEDIA_TYPE_IMAGE yields a file, named from the current nanosecond clock, for
            // example IMG_<nanoTime>.jpeg.
            if (type == MEDIA_TYPE_IMAGE)
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + System.nanoTime() + ".jpeg");
            else
                return null;

            return mediaFile;
        } else
            return null;
    }

    @Override
    public void onRefreshStarted(View view) {
        // The adapter is detached while the shared list is emptied, then reattached, so the list
        // view rebuilds from an empty data set before the first page reloads.
        if (adapter != null) {
            listView.setAdapter(null);
            adapter.clear();
            items.clear();
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        } else {
            items.clear();
        }
        // An empty beforeID means "load the newest page".
        getMessages("");
    }

    public void getMessages(final String beforeID) {
        // Callbacks can arrive after the fragment is detached; without an activity, getString and
        // the views cannot be used.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (!TSUServerRequest.checkForConnection(getActivity())) {
            // Resetting the loading flag lets the user trigger paging again once the connection
            // returns.
            showSnack(getString(R.string.no_internet));
            hideProgress();
            listView.setIsLoading(false);
        } else {

            // The full-screen progress shows only for a full reload; older pages rely on the
            // list's own loading state.
            if ("".equals(beforeID)) {
                showProgress();
            }

            RequestFactory.getListConversationMessage()
                    .withParam()
                    .recipientId(recipientID)
                    .before(beforeID)
                    .end()
                    .inAllCases(this, new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    })
                    .succeedAndAttached(this, new Response.Listener<List<MessageItem>>() {
                        @Override
                        public void onResponse(List<MessageItem> response) {
                            // On a full reload the old messages are cleared only when the response
                            // arrives, so they stay visible while the request is in flight.
                            if ("".equals(beforeID)) {
                                if (adapter != null) {
                                    listView.setAdapter(null);
                                    adapter.clear();
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                    listView.setAdapter(adapter);
                                } else {
                                    items.clear();
                                }
                            }
                            // A page with fewer than 10 messages is taken as the last one. For
                            // example, 7 returned messages turn paging off.
                            listView.setHasMoreItems(response.size() >= 10);

                            // Collects the ids of messages sent by the recipient and not yet read.
                            // Both ids go through +"" so a numeric sender id compares as text with
                            // recipientID.
                            List<String> markAsRead = new ArrayList<String>();
                            for (MessageItem item : response) {
                                if (item != null && (item.getmSenderId() + "").equals(recipientID) && !item.ismIsRead()) {
                                    markAsRead.add(item.getId() + "");
                                }
                            }

                            items.addAll(response);

                            // setMessagesAsRead sends nothing when the list is empty.
                            setMessagesAsRead(markAsRead);
                            if (items != null && items.size() > 0) {
                                // Sorting after each append keeps older pages, which arrive later,
                                // ahead of the newer messages already loaded.
                                Collections.sort(items, new ItemComparator());
                            }

                            // The first successful response builds the adapter; later responses
                            // only refresh it.
                            if (adapter == null) {
                                adapter = new MessagesConversionAdapter(getActivity(), items, recipientProfilePicture, recipientVerifiedStatus, MessageConversationFragment.this);
                                listView.setAdapter(adapter);
                            } else {

                                // Keeps the view near the rows the user was reading after older
                                // messages are prepended. For example, with first visible position
                                // 0 and 10 new items, index is 10 and the selection moves to 9,
                                // with the old top offset.
                                int index = listView.getFirstVisiblePosition() + response.size();
                                View v = listView.getChildAt(0);
                                int top = (v == null) ? 0 : v.getTop();
                                adapter.notifyDataSetChanged();
                                listView.setIsLoading(false);
                                listView.setSelectionFromTop(index > 0 ? index - 1 : index, top);
                            }
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            listView.setIsLoading(false);
                            listView.setHasMoreItems(false);
                        }
                    }))
                    .send();
        }
    }

    /**
     * Pick the photo source from a popup menu
     */

    private void pickFromPopup(final View v) {
        PopupMenu pop = new PopupMenu(getActivity(), v);
        pop.getMenuInflater().inflate(R.menu.popup_pick_from_message, pop.getMenu());

        MenuItem remove = pop.getMenu().findItem(R.id.remove);
        // "Remove" appears only when a picture is attached.
        remove.setVisible(imageBitmap != null);

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem mnu) {
                switch (mnu.getItemId()) {
                    case R.id.camera:
                        startCamera();
                        break;
                    case R.id.gallery:
                        pickGallery();
                        break;
                    // Clearing both the bitmap and fileUri drops the attachment, so postMessage
                    // then needs text to send.
                    case R.id.remove:
                        postImageView.setImageBitmap(null);
                        postImageView.setVisibility(View.GONE);
                        imageBitmap = null;
                        fileUri = null;
                        break;
                }
                return true;
            }
        });
        pop.show();

    }

    /**
     * Returning image file uri
     */
    Uri getOutputMediaFileUri(int type) {
        // Returns null when getOutputMediaFile cannot provide a file.
        File mediaFile = getOutputMediaFile(type);
        // Returns null when getOutputMediaFile cannot provide a file.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    File compressPicture() {
        // Converts the attached bitmap into a file through Utils so it can go in the multipart
        // send request.
        return Utils.getFileFromBitmpap(imageBitmap, false);
    }

    private void pickGallery() {
        Intent getIntent;

        getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser offers ACTION_GET_CONTENT first, with an ACTION_PICK on the media store
        // added as an extra initial choice.
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, PICK_GALLERY);

    }

    private void startCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The file must exist before launching the camera, because EXTRA_OUTPUT tells the camera
        // where to write. The result branch then reads fileUri and ignores the returned intent
        // data.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            showSnack(getString(R.string.no_image_selected));
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, PICK_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {
                        // Storing the gallery uri lets the AVIARY branch decode the original image
                        // when the editor made no change.
                        fileUri = selectedImage;
                        callAviary(selectedImage);

                    }
                }
                break;
            case PICK_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (fileUri != null) {
                        callAviary(fileUri);
                    }
                } else {
                    // A cancelled camera shows a message, while a cancelled gallery pick stays
                    // silent.
                    showSnack(getString(R.string.no_image_selected));
                }
                break;
            case AVIARY:
                if (resultCode == Activity.RESULT_OK) {
                    Uri mImageUri = data.getData();
                    Bundle extra = data.getExtras();
                    if (null != extra) {

                        // image has been changed by the user?
                        boolean changed = extra.getBoolean("bitmap-changed");

                        // When the editor changed the image, its output file named in the result
                        // data is decoded. Otherwise the original fileUri is decoded and kept only
                        // if decoding succeeds.
                        if (changed) {
                            imageBitmap = BitmapFactory.decodeFile(mImageUri.getPath());
                            postImageView.setVisibility(View.VISIBLE);
                            postImageView.setImageBitmap(imageBitmap);
                        } else {
                            Bitmap newImageBitmap = Utils.decodeUri(getActivity(), fileUri);
                            if (newImageBitmap != null) {
                                imageBitmap = newImageBitmap;
                                postImageView.setVisibility(View.VISIBLE);
                                postImageView.setImageBitmap(imageBitmap);
                            }
                        }
                    }
                }
                break;

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same "file_uri" key in onCreateView.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }
        // The spinner stays up until the first getMessages callback hides it.
        showProgress();
        setHasOptionsMenu(true);
        final View appView = inflater.inflate(R.layout.fragment_message_conversation_new, container, false);
        // With no current message the activity is closed, but the view is still built and returned
        // below.
        if (data().getCurrentMessage() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // Loads the banner ad as soon as the layout is inflated.
        AdView mAdView = (AdView) appView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        listView = (PagingListInverseView) appView.findViewById(R.id.pagingListViewInverse);
        postImageView = (ImageView) appView.findViewById(R.id.previewImage);

        replyEditText = (EditText) appView.findViewById(R.id.replyEditText);
        appView.findViewById(R.id.attachmentbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromPopup(view);
            }
        });
        sendMessageBtn = (Button) appView.findViewById(R.id.button1);
        sendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postMessage();
            }
        });
        if (data().getCurrentMessage() != null) {

            if (data().getCurrentMessage() != null && data().getCurrentMessage().getId() != null) {
                // The current message's id serves as the recipient id for loading, marking read
                // and sending.
                recipientID = data().getCurrentMessage().getId() + "";
                recipientProfilePicture = data().getCurrentMessage().getProfile_picture_url();
                recipientVerifiedStatus = data().getCurrentMessage().getVerified_status();
            } else {
                getActivity().finish();
            }
            listView.setHasMoreItems(true);
            // Loading more asks for messages older than items.get(0), the oldest one after
            // sorting.
            listView.setPagingableListener(new PagingListInverseView.Pagingable() {
                @Override
                public void onLoadMoreItems() {
                    listView.setIsLoading(true);
                    getMessages(items.get(0).getId() + "");
                }
            });
            // The list has to exist before getMessages, because its callback clears and appends to
            // it.
            items = new ArrayList<MessageItem>();
            getMessages("");
        } else {
            getActivity().finish();
        }

        return appView;

    }

    @Override
    public void onDestroy() {
        // Recycling frees the bitmap's pixel memory as soon as the fragment is destroyed.
        if (imageBitmap != null) {
            imageBitmap.recycle();
        }
        imageBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.message_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.refresh) {
            // A refresh reuses the full-reload path, which replaces the list when the response
            // arrives.
            getMessages("");
        } else {
            // Items not handled here go to the superclass, and its answer decides whether the
            // event is consumed.
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    public void setMessagesAsRead(List<String> unreadList) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // The ids go to the request as an array; when none are unread, no request is sent.
        String[] unreadArray = unreadList.toArray(new String[0]);
        if (unreadArray.length > 0) {
            RequestFactory.setMessageRead().withParam()
                    .messageIds(unreadArray)
                    .end()
                    .send();
        }
    }

    private RequestBuilder<MessageItem, ? extends Param> sendMessageBuilder() {
        MessageSendParam param = RequestFactory.sendMessage().withParam();
        // The sender id comes from the stored "id" preference, and the body is trimmed like the
        // check in postMessage.
        param.senderId(data().getLongPreference("id"))
                .body(replyEditText.getText().toString().trim())
                .recipientId(recipientID)
                .image(compressPicture());
        // Multipart is forced so the image file can travel in the same request as the text fields.
        return param.end().forceMultiPart();
    }

    private void postMessage() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // A send needs non-blank text or an attached picture.
        if (replyEditText.getText().toString().trim().length() == 0 && imageBitmap == null) {
            showSnack(getString(R.string.err_create_story));
            return;
        }
        // The button stays disabled until the inAllCases callback re-enables it, which blocks
        // duplicate sends while a request is pending.
        sendMessageBtn.setEnabled(false);
        showProgress();
        RequestBuilder<MessageItem, ?> request = sendMessageBuilder();
        request.inAllCases(this, new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        sendMessageBtn.setEnabled(true);
                    }
                })
                .succeedAndAttached(this, new Response.Listener<MessageItem>() {
                    @Override
                    public void onResponse(MessageItem message) {
                        // After a successful send the composer and attachment are reset, and the
                        // returned message is appended last, since it is the newest.
                        replyEditText.setText("");
                        postImageView.setImageBitmap(null);
                        postImageView.setVisibility(View.GONE);
                        imageBitmap = null;
                        fileUri = null;
                        items.add(message);

                        if (adapter == null) {
                            adapter = new MessagesConversionAdapter(getActivity(), items, recipientProfilePicture, recipientVerifiedStatus, MessageConversationFragment.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // Posting the scroll runs it after the list has taken in the new item; it
                        // is skipped when the list holds one message or fewer.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && isAdded() && listView != null && items != null && items.size() > 1) {
                                    listView.smoothScrollToPosition(items.size());
                                }
                            }
                        });
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                .send();

    }

    /**
     * Orders messages by ascending timestamp.
     */
    class ItemComparator implements Comparator<MessageItem> {

        @Override
        public int compare(MessageItem s1, MessageItem s2) {
            long val1 = s1.getmTimeStamp();
            long val2 = s2.getmTimeStamp();
            // For example, timestamps 100 and 200 give -1, so s1 comes first; equal stamps give 0.
            // Comparing instead of subtracting keeps large long values from overflowing an int.
            return val2 > val1 ? -1 : (val2 < val1 ? 1 : 0);
        }
    }

    @Override
    public void onImageClicked(String url) {
        // Opens the picture alone in the detail screen, using the extras "justPicture" and "url".
        startActivitySliding(new Intent(getActivity(), PictureDetailsActivity.class).putExtra("justPicture", true).putExtra("url", url));
    }

    @Override
    public void onProfileClicked(long id) {
        // Opens the profile of the user whose id was clicked.
        startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", id));
    }

    /**
     * Sends the picked image to the editor. Its result returns under AVIARY, and
     * "output-hires-megapixels" is set to the Mp4 level.
     */
    void callAviary(Uri uri) {
        Intent newIntent = new Intent(getActivity(), FeatherActivity.class);
        newIntent.setData(uri);
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_secret));
        newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp4.ordinal());
        startActivityForResult(newIntent, AVIARY);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen as "message detail" each time the fragment starts.
        trackScreen("message detail");
    }

}
