/*
 * Edits an existing post's text, mentions and privacy. The post is read from the cookie cache by
 * the id in the arguments, and its author, recipient, location, privacy icon and text are shown.
 * The privacy icon toggles between public and friends-only locally. Publishing sends two requests,
 * one for content with mentions and one for privacy, bound together. Only after both succeed are
 * the cached news, profile and group feeds updated and the screen closed; a failure re-enables
 * publishing.
 */
package com.fennera.tsu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.api.RequestBuilderBinding;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.param.EditPostParam;
import com.fennera.tsu.api.param.EditPostPrivacyParam;
import com.fennera.tsu.api.param.Param;
import com.fennera.tsu.api.request.RequestBuilder;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.api.request.TsuErrorListener;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.MentionEnableTextView;

import org.json.JSONObject;

public class EditPostFragment extends BaseFragment {

    /**
     * This is the argument key for the id of the post to edit, set by build.
     */
    private static final String KEY_POST_ID = "key_post_id";

    /**
     * TAG is passed to each cache update as its source tag.
     */
    private static final String TAG = "EditPostFragment";
    private View appView;
    private static final String KEY_RECIPIENT_ID = "key_recipient_id";

    @InjectView(R.id.postContent)
    MentionEnableTextView postContent;
    @InjectView(R.id.privacyBtn)
    ImageView privacyBtn;
    @InjectView(R.id.location)
    TextView location;
    @InjectView(R.id.userImage)
    ImageView userImage;
    @InjectView(R.id.feedUser)
    TextView feedUser;
    @InjectView(R.id.feedUserIndication)
    TextView feedUserIndication;
    @InjectView(R.id.feedUserRecipient)
    TextView feedUserRecipient;
    @InjectView(R.id.loading_publish)
    View loading_publish;
    @InjectView(R.id.publish)
    Button publishButton;

    private FeedItem postToEdit;
    /**
     * This flag blocks a second publish while a request is running. enablePublishButton keeps it
     * in step with the button's enabled state.
     */
    boolean enablePost = true;
    /**
     * PRIVACY_EVERYONE (0) means public and PRIVACY_FRIENDS_ONLY (1) friends only, matching the two
     * icons used in privacyPopup.
     */
    private int privacySetting = EditPostPrivacyParam.PRIVACY_EVERYONE;

    @OnClick(R.id.publish)
    void publish(){
        // Taps while publishing is disabled are silently ignored.
        if (enablePost) {
            postFeed();
        }
    }

    /**
     * Only the local setting, icon and snack change here; the server learns the new value only
     * when the post is published.
     */
    private void privacyPopup(View v) {

        // A two-state toggle: any value other than PRIVACY_EVERYONE switches back to public.
        if (privacySetting == EditPostPrivacyParam.PRIVACY_EVERYONE) {
            privacySetting = EditPostPrivacyParam.PRIVACY_FRIENDS_ONLY;
            privacyBtn.setImageResource(R.drawable.mention_on);
            showSnack(getString(R.string.privacy_friends_text));
        } else {
            privacySetting = EditPostPrivacyParam.PRIVACY_EVERYONE;
            privacyBtn.setImageResource(R.drawable.public_post);
            showSnack(getString(R.string.privacy_public_text));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This lets the fragment take part in the options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appView = inflater.inflate(R.layout.fragment_edit_post, container, false);
        ButterKnife.inject(this, appView);
        // If the post is not in the cache, the screen goes back and returns the view without
        // filling it.
        postToEdit = cookies().feedItem(getArguments().getLong(KEY_POST_ID)).retrieve();
        if(postToEdit == null){
            getActivity().onBackPressed();
            return appView;
        }
        feedUser.setText(postToEdit.getUser().getFull_name());
        Utils.setImageUser(getActivity().getApplicationContext(), userImage, postToEdit.getUser().getProfile_picture_url());
        privacySetting = postToEdit.getPrivacy();
        // Any stored privacy other than PRIVACY_EVERYONE shows the friends-only icon.
        privacyBtn.setImageResource(privacySetting == EditPostPrivacyParam.PRIVACY_EVERYONE ? R.drawable.public_post : R.drawable.mention_on);
        // The location is hidden when it is missing or holds the literal text "null". INVISIBLE
        // keeps its space in the layout.
        if (postToEdit.getLocation() == null || postToEdit.getLocation().getLocation_name() == null || postToEdit.getLocation().getLocation_name().equals("null")) {
            location.setVisibility(View.INVISIBLE);
        } else {
            location.setText(postToEdit.getLocation().getLocation_name());
        }
        // The "> recipient" label is shown only when the post has a recipient id above 0 that
        // differs from the current user's stored "id".
        if (postToEdit.getRecipient_id() > 0L && postToEdit.getRecipient_id() != data().getLongPreference("id")) {
            feedUserIndication.setText(">");
            feedUserRecipient.setText(postToEdit.getRecipient().getFull_name());
        }
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                privacyPopup(v);
            }
        });
        // The text is set in a posted runnable so the view has been laid out. getLineCount then
        // gives a real count, and setLines sizes the field to fit the existing text.
        if (postToEdit.getContent() != null && !"null".equals(postToEdit.getContent()) ) {
            postContent.post(new Runnable() {
                @Override
                public void run() {
                    postContent.requestFocus();
                    postContent.setText(postToEdit.getContent());
                    postContent.setLines(postContent.getLineCount());
                }
            });
        }
        return appView;
    }

    /**
     * Checks the form, then locks publishing and shows the loader. It builds the
     * content-and-mentions request and the privacy request and runs them together through
     * execIfAttached. The success callback receives both responses.
     */
    void postFeed() {
        if (!isFormValid()) {
            showSnack(getString(R.string.err_edit_story));
        } else {

            enablePublishButton(false);
            loading_publish.setVisibility(View.VISIBLE);

            RequestBuilder<JSONObject, ? extends Param> requestEdit = RequestFactory.editPost().withParam().id(postToEdit.getId())
                    .content(postContent.getText().toString()).mentions(postContent.getMentions().toArray(new String[postContent.getMentions().size()])).end();
            RequestBuilder<JSONObject, ? extends Param> editPrivacy = RequestFactory.editPostPrivacy().withParam().id(postToEdit.getId())
                    .privacy(privacySetting).end();
            RequestBuilderBinding.execIfAttached(EditPostFragment.this, requestEdit, editPrivacy, new RequestBuilderBinding.BindRequestListener<JSONObject, JSONObject>() {
                @Override
                public void onSuccess(JSONObject response1, JSONObject response2) {
                    postToEdit.setContent(postContent.getText().toString());
                    postToEdit.setPrivacy(privacySetting);
                    cookies().news().updateIfExists(postToEdit, TAG);
                    // A post with no recipient (id 0 or less) lives in the current user's profile
                    // feed. Otherwise it is updated in the recipient's profile feed.
                    cookies().userProfile(postToEdit.getRecipient_id() <= 0? data().getLongPreference("id") : postToEdit.getRecipient_id()).updateIfExists(postToEdit, TAG);
                    // A group id above 0 means the post also appears in that group's cached feed.
                    if(postToEdit.getGroupId() > 0){
                        cookies().postForGroup(postToEdit.getGroupId()).updateIfExists(postToEdit, TAG);
                    }
                    getActivity().onBackPressed();
                }
            }, new TsuErrorListener() {
                @Override
                public void onError(TsuError error) {
                    // On failure publishing is unlocked again, and the loader is hidden before the
                    // error message is shown.
                    enablePublishButton(true);
                    loading_publish.setVisibility(View.GONE);
                    showSnack(error.getTsuMessageError());
                    if(error.hasSessionExpired())
                        data().logout(getActivity());
                }
            }).send();
        }
    }

    private void enablePublishButton(boolean enable){
        publishButton.setEnabled(enable);
        enablePost = enable;
    }

    /**
     * Only length is checked, so text of a single space counts as valid.
     */
    private Boolean isFormValid() {
        return postContent.getText().length() > 0;
    }

    /**
     * The post id goes into the arguments, and onCreateView uses it to look the post up in the
     * cookie cache.
     */
    public static Fragment build(long idPost) {
        EditPostFragment fragment = new EditPostFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_POST_ID, idPost);
        fragment.setArguments(args);
        return fragment;
    }
}
