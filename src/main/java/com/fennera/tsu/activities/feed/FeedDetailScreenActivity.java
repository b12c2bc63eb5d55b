/*
 * Shows one feed post in full, with its media, counters, comments and replies, and lets the user
 * like, share, comment, reply, delete and report. onResume reads the post id from the intent and
 * calls getPost, which saves the fetched post into the cookie cache; inits then reads it back,
 * binds every view and loads the comments. Comment and reply rows are inflated from one layout,
 * and their menu in onCommentMoreClick sets postingReply, commentToPostReply and currentView,
 * which postComment reads to pick postAComment or postAReply. Each successful comment or reply
 * change writes the post back to the news and profile caches.
 */
package com.fennera.tsu.activities.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.cookie.CookieBuilder;
import com.fennera.tsu.dao.Comment;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;
import com.fennera.tsu.dao.Reply;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.ExpandableLinkTextView;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.ResizableImageView;
import com.fennera.tsu.views.ResizableImageViewGif;
import com.fennera.tsu.views.adapter.listener.NewPostListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single post. The base class supplies the shared handlers used here (onLikeClick,
 * onShareClick, onMoreClick, onUserLikeClick, onReport and others), plus cookies(), data(),
 * trackGA and the progress and keyboard helpers.
 */
public class FeedDetailScreenActivity extends TopToolBarBaseActivity implements NewPostListener
{
    /**
     * Tag passed with every cookie save and update made from this screen.
     */
    private static final String TAG = "feed.detail";

    /**
     * Intent extra holding the post id as a string. onResume parses it with Long.parseLong and
     * closes the screen if it is missing or not a number.
     */
    public static String KEY_POST_ID = "key_post_id";
    /**
     * Intent extra flag copied into fromProfile in onCreate; it defaults to false when absent.
     */
    public static String KEY_FROM_PROFILE = "key_from_profile";

    @InjectView(R.id.comment_count)
    TextView comment_count;

    @InjectView(R.id.like_count)
    TextView like_count;

    @InjectView(R.id.share_count)
    TextView share_count;

    @InjectView(R.id.commentBtn)
    ImageView commmentButton;

    /**
     * Container that displayComments clears and refills with one inflated row per comment.
     */
    @InjectView(R.id.commentsLayout)
    LinearLayout parent;

    /**
     * Single input shared by comments and replies; postingReply decides which request its text
     * goes to, and the hint text changes to match.
     */
    @InjectView(R.id.commentsBox)
    EditText commentsBox;

    /**
     * Send button. postComment hides it and shows post_loading while a request runs; the success
     * and error paths show it again.
     */
    @InjectView(R.id.commentsPostBtn)
    View commentsPostBtn;

    @InjectView(R.id.divider_original)
    View divider_original;

    @InjectView(R.id.loading_comments)
    View loading_comments;

    /**
     * Spinner shown only while an older page of comments is loading, that is when getCommentsList
     * gets a non-null until.
     */
    @InjectView(R.id.loading_more_comments)
    View loading_more_comments;

    /**
     * Row that asks for the next older page; getCommentsList shows it only after a page of exactly
     * 25 comments.
     */
    @InjectView(R.id.view_more_comments_layout)
    RelativeLayout view_more_comments_layout;

    /**
     * Spinner that takes the send button's place while a comment or reply is being posted.
     */
    @InjectView(R.id.post_loading)
    View post_loading;

    @InjectView(R.id.privacy_status)
    ImageView privacy_status;

    @InjectView(R.id.feedVideoDesc)
    TextView feedVideoDesc;

    @InjectView(R.id.feedUserIndication)
    TextView feedUserIndication;

    @InjectView(R.id.feedUserRecipient)
    TextView feedUserRecipient;

    @InjectView(R.id.feedUserIndicationOriginal)
    TextView feedUserIndicationOriginal;

    /**
     * Main post image. The fixed height and width are set from the post's own dimensions before
     * loading, so the view can size itself before the picture arrives.
     */
    @InjectView(R.id.feedImage)
    ResizableImageView feedImage;

    @InjectView(R.id.feedContent)
    ExpandableLinkTextView feedContent;

    @InjectView(R.id.feedImageLayout)
    FrameLayout feedImageLayout;

    /**
     * Used instead of feedImage when the post is a GIF; it is drawn as a square of twoThird
     * pixels.
     */
    @InjectView(R.id.imageGif)
    ResizableImageViewGif imageGif;

    @InjectView(R.id.scroll_layout)
    ScrollView scrollview;

    @InjectView(R.id.displayDate)
    TextView displayDate;

    @InjectView(R.id.displayDateOriginal)
    TextView displayDateOriginal;

    @InjectView(R.id.feedUser)
    TextView feedUser;

    @InjectView(R.id.feedUserOriginal)
    TextView feedUserOriginal;

    @InjectView(R.id.feedTitle)
    TextView feedTitle;

    @InjectView(R.id.userImage)
    ProfileImageView userImage;

    @InjectView(R.id.moreActionsBtn)
    ImageView moreButton;

    @InjectView(R.id.shareBtn)
    ImageView shareButton;

    @InjectView(R.id.likeBtn)
    ImageView likeButton;

    @InjectView(R.id.location)
    TextView location;

    @InjectView(R.id.playButtonYoutube)
    ImageView playButtonYoutube;

    /**
     * Small media type badge; inits switches it to the GIF drawable for GIF posts and hides it for
     * videos.
     */
    @InjectView(R.id.cameraHolder)
    ImageView cameraHolder;

    FrameLayout.LayoutParams paramsFive;

    private int paddingFive;

    /**
     * Cache entry for this post. getPost saves the fetched post into it and inits reads it back,
     * so the post lives in the cache before any view is bound.
     */
    private CookieBuilder<FeedItem> cookie;

    /**
     * The post on screen. It stays null until inits runs, and every click handler, counter and
     * request after that reads it.
     */
    private FeedItem postDetails;

    private static final int MAX_LENGHT = 200;

    FrameLayout.LayoutParams paramsNoPadding;

    private DisplayMetrics displayMetrics;

    private LayoutInflater inflater;

    /**
     * Kept so onDestroy can cancel the post request if the screen closes before the response comes
     * back.
     */
    private JsonObjectRequest mPostRequest;

    private Display display;

    /**
     * Two thirds of the screen width in pixels; on a 1080 pixel wide display this is 1080 * 2 / 3
     * = 720. GIF posts use it as both height and width.
     */
    private int twoThird;

    /**
     * One listener shared by most of the post's views; it tells them apart by view id and always
     * acts on the post it was built with.
     */
    private OnItemClicked clickListener;

    /**
     * Comment a reply will be attached to. The reply menu entry sets it, and postComment passes it
     * to postAReply.
     */
    private Comment commentToPostReply;

    /**
     * Row view of the comment in commentToPostReply; postAReply adds the new reply row under it.
     */
    private View currentView;

    /**
     * Comments loaded through getCommentsList. A first page replaces the list; each older page is
     * put in front with addAll(0, ...). The "view more" click reads loadedComments.get(0), so the
     * oldest comment must stay at index 0.
     */
    private List<Comment> loadedComments = new ArrayList<Comment>();

    /**
     * Replies from the last first-page reply load. It is shared by all comments, so each first
     * page replaces it and then hands it to its comment with setReplies.
     */
    private List<Reply> loadedReplies = new ArrayList<Reply>();

    /**
     * Set to true after a comment is posted or deleted.
     */
    private boolean changedLike = false;

    private boolean fromProfile = false;

    /**
     * Builds the layout and the size values that inits uses later; loading the post itself waits
     * until onResume.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The progress indicator is shown here and hidden at the end of inits, once the post is
        // bound.
        showProgress();
        setTitle(getString(R.string.story));
        setContentView(R.layout.activity_feed_detail_new);
        fromProfile = getIntent().getBooleanExtra(KEY_FROM_PROFILE, false);
        // Views are injected after setContentView, because injection looks them up in the layout
        // that has just been set.
        ButterKnife.inject(this);

        // Pressing the keyboard's done action sends the text exactly like the send button.
        commentsBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                // Other editor actions return false, so the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    postComment();
                    handled = true;
                }
                return handled;
            }
        });

        setToolBarTitle(getString(R.string.story));

        displayMetrics = getResources().getDisplayMetrics();
        // Converts 5 dp to pixels for the current density; at density 2.0 this is 10 pixels.
        paddingFive = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        paramsFive = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsFive.setMargins(paddingFive, 0, paddingFive, 0);
        paramsNoPadding = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsNoPadding.setMargins(0, 0, 0, 0);

        // Screen size in pixels is read once here; only its width is kept, in twoThird.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        int widthScreen = size.x;
        twoThird = widthScreen * 2 / 3;
    }

    /**
     * Cancelling the pending post request keeps its listener from running, and calling inits,
     * after the screen is gone.
     */
    @Override
    protected void onDestroy()
    {
        if (mPostRequest != null)
        {
            mPostRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * The post is fetched again on every resume, so coming back to this screen shows fresh counts
     * and comments.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (getIntent().hasExtra(KEY_POST_ID))
        {
            // The content stays hidden until inits has bound the new post, which avoids showing
            // stale or empty views while loading.
            scrollview.setVisibility(View.GONE);
            try
            {
                long postId = Long.parseLong(getIntent().getStringExtra(KEY_POST_ID));
                // The cache entry is picked by post id before the request, because getPost's
                // response saves into it and inits reads from it.
                cookie = cookies().feedItem(postId);
                getPost(postId);
            }
            catch (NumberFormatException nfe)
            {
                finish();
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * Hides the keyboard so it does not stay open over the next screen.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home button closes the screen; other items go to the base class.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * ButterKnife binds this to the like button; the same click may also be routed through
     * clickListener once inits has set it.
     */
    @OnClick(R.id.likeBtn)
    void like()
    {
        onLikeClick(this, likeButton, like_count, postDetails);
    }

    @OnClick(R.id.moreActionsBtn)
    void more(View view)
    {
        onMoreClick(this, view, postDetails);
    }

    @OnClick(R.id.shareBtn)
    void share(View view)
    {
        onShareClick(this, view, share_count, postDetails);
    }

    /**
     * Sends the text in commentsBox. Empty text only shows a hint message; otherwise the send
     * button is swapped for the spinner and the keyboard hidden before the request.
     */
    @OnClick(R.id.commentsPostBtn)
    void postComment()
    {
        if (!"".equals(commentsBox.getText().toString()))
        {
            commentsPostBtn.setVisibility(View.GONE);
            post_loading.setVisibility(View.VISIBLE);
            hideKeyboard();
            // When the reply menu entry was used, the text becomes a reply to commentToPostReply
            // under currentView; otherwise it is a new top-level comment.
            if (postingReply)
            {
                postAReply(commentToPostReply, commentsBox.getText().toString(), currentView);
            }
            else
            {
                postAComment(commentsBox.getText().toString());
            }
        }
        else
        {
            showSnack(postingReply ? getString(R.string.please_enter_reply) : getString(R.string.please_enter_comment));
        }
    }

    /**
     * Binds the cached post to every view. It chooses the header for shared, action, recipient and
     * group posts, then one of four media layouts, then counters, text, privacy and buttons, and
     * last loads comments. getPost calls it after each successful fetch.
     */
    void inits()
    {
        // Reads the post that getPost has just saved, not the network response itself.
        postDetails = cookie.retrieve();

        // A post with no author cannot fill the header, so the screen closes.
        if (postDetails == null || postDetails.getUser() == null)
        {
            finish();
            return;
        }

        scrollview.setVisibility(View.VISIBLE);

        // Built from this post so all shared clicks act on it.
        clickListener = new OnItemClicked(postDetails);

        String date;

        playButtonYoutube.setVisibility(View.GONE);
        cameraHolder.setVisibility(View.VISIBLE);

        if (postDetails.getUser() != null)
        {
            feedUser.setText(postDetails.getUser().getFull_name());
        }
        else
        {
            finish();
        }

        // The post's timestamp is shown as relative time; sponsored posts show the sponsored label
        // instead.
        date = Utils.getTimeAgo(postDetails.getTimestamp(), this);
        if (postDetails.getIs_sponsored())
        {
            date = getString(R.string.sponsored);
        }

        // A location whose name is the text "null" counts as no location. When present, " - " is
        // added to the date so the two read as one line.
        if (postDetails.getLocation() != null && !"null".equals(postDetails.getLocation().getLocation_name()))
        {
            date = date + " - ";
            location.setText(postDetails.getLocation().getLocation_name());
            location.setVisibility(View.VISIBLE);
            location.setOnClickListener(clickListener);
        }
        else
        {
            location.setVisibility(View.GONE);
        }

        displayDate.setText(date);

        if (postDetails.getUser() != null)
        {
            Utils.setImageUser(getApplicationContext(), userImage, postDetails.getUser().getVerified_status(), postDetails.getUser().getProfile_picture_url(), false, 0);
        }
        // Reset before the branches below, because only some of them show the original author
        // parts, the GIF view or a different badge.
        feedImage.setBackgroundColor(0);
        feedUserOriginal.setVisibility(View.GONE);
        feedUserIndicationOriginal.setVisibility(View.GONE);
        divider_original.setVisibility(View.GONE);
        displayDateOriginal.setVisibility(View.GONE);
        imageGif.setVisibility(View.GONE);
        cameraHolder.setImageResource(R.drawable.camera_icon_pale);

        // For a shared post, the top header shows the original author and original time, while the
        // lower line shows the person who shared it and when.
        if (postDetails.getOriginalUser() != null)
        {
            feedUserIndication.setVisibility(View.GONE);
            feedUserRecipient.setVisibility(View.GONE);
            displayDateOriginal.setVisibility(View.VISIBLE);
            feedUserOriginal.setVisibility(View.VISIBLE);
            feedUserIndicationOriginal.setVisibility(View.VISIBLE);
            divider_original.setVisibility(View.VISIBLE);
            feedUserIndicationOriginal.setText(getString(R.string.has_shared_post));

            Utils.setImageUser(getApplicationContext(), userImage, postDetails.getOriginalUser().getVerified_status(), postDetails.getOriginalUser().getProfile_picture_url(), false, 0);

            // Only a positive original timestamp replaces the date; otherwise the date worked out
            // earlier stays.
            if (postDetails.getOriginal_timestamp() > 0)
            {
                date = Utils.getTimeAgo(postDetails.getOriginal_timestamp(), this);
                displayDate.setText(date);

            }

            feedUser.setText(postDetails.getOriginalUser().getFull_name());
            feedUser.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onUserLikeClick(FeedDetailScreenActivity.this, postDetails.getOriginalUser());
                }
            });
            userImage.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onUserLikeClick(FeedDetailScreenActivity.this, postDetails.getOriginalUser());
                }
            });
            // The share's own timestamp goes on the lower line next to the sharer's name.
            date = Utils.getTimeAgo(postDetails.getTimestamp(), this);
            displayDateOriginal.setText(date);
            feedUserOriginal.setText(postDetails.getUser().getFull_name());
            feedUserOriginal.setOnClickListener(clickListener);
        }
        else if (postDetails.getAction() == 1)
        {
            feedUserRecipient.setVisibility(View.GONE);
            feedUserIndication.setVisibility(View.VISIBLE);
            feedUserIndication.setText(getString(R.string.has_a_new_profile_picture));
        }
        else if (postDetails.getAction() == 2)
        {
            feedUserRecipient.setVisibility(View.GONE);
            feedUserIndication.setVisibility(View.VISIBLE);
            feedUserIndication.setText(getString(R.string.has_a_new_cover_picture));
        }
        else if (postDetails.getAction() == 3)
        {
            feedUserRecipient.setVisibility(View.GONE);
            feedUserIndication.setVisibility(View.VISIBLE);
            feedUserIndication.setText(getString(R.string.donated));
        }
        else if (postDetails.getRecipient() != null && postDetails.getOriginalUser() == null)
        {
            feedUserRecipient.setVisibility(View.VISIBLE);
            feedUserIndication.setVisibility(View.VISIBLE);
            feedUserRecipient.setText(postDetails.getRecipient().getFull_name());
            feedUserIndication.setText(">");
            feedUserRecipient.setOnClickListener(clickListener);
        }
        else if (postDetails.getGroupId() > 0)
        {
            feedUserRecipient.setVisibility(View.VISIBLE);
            feedUserIndication.setVisibility(View.VISIBLE);
            feedUserRecipient.setText(postDetails.getGroupName());
            feedUserIndication.setText(">");
            feedUserRecipient.setOnClickListener(clickListener);
        }
        else
        {
            feedUserIndication.setVisibility(View.GONE);
            feedUserRecipient.setVisibility(View.GONE);
        }

        // First media case: a picture with a link. The picture is shown along with the link
        // preview line.
        if (postDetails.getHas_picture() && postDetails.getHas_link())
        {
            feedImageLayout.setVisibility(View.VISIBLE);
            feedImage.setVisibility(View.VISIBLE);
            feedVideoDesc.setVisibility(View.VISIBLE);

            // The leading "0" makes an empty dimension parse as 0. A missing size or the text
            // "null" is dropped first, so it also parses as 0. For example, "0" + "480" gives 480.
            int height = Integer.valueOf(("0" + postDetails.getPicture_height()).replace("null", "")), width = Integer.valueOf(("0" + postDetails.getPicture_width()).replace("null", ""));
            // A zero dimension skips the load below, but the fixed size is still set, so the view
            // can end up empty.
            feedImage.setFixedHeight(height);
            feedImage.setFixedWidth(width);
            if (height > 0 && width > 0)
            {
                Jaqen.with(this).load(postDetails.getMediaOriginalUrl()).maxSize(width, height).into(feedImage);
            }

            feedImage.setOnClickListener(clickListener);
            Utils.setSubTitle(feedVideoDesc, postDetails.getLinkPreview());
            feedVideoDesc.setOnClickListener(clickListener);
        }
        else if (!postDetails.getHas_video() && !postDetails.getHas_link() && postDetails.getHas_picture() && postDetails.getPicture_height() != null && postDetails.getPicture_width() != null)
        {
            feedImageLayout.setVisibility(View.VISIBLE);
            feedVideoDesc.setVisibility(View.GONE);

            int height = Integer.valueOf("0" + postDetails.getPicture_height().replace("null", "")), width = Integer.valueOf("0" + postDetails.getPicture_width().replace("null", ""));
            // A GIF ignores its own dimensions and is drawn as a twoThird square, then loaded into
            // the GIF view with feedImage hidden.
            if (postDetails.getHas_gif())
            {
                cameraHolder.setImageResource(R.drawable.gif_pale);
                height = twoThird;
                width = twoThird;

                imageGif.setFixedHeight(height);
                imageGif.setFixedWidth(width);

                imageGif.setVisibility(View.VISIBLE);
                feedImage.setVisibility(View.GONE);
                if (height > 0 && width > 0)
                {
                    Jaqen.with(getApplicationContext()).load(postDetails.getMediaOriginalUrl()).maxSize(width, height).into(imageGif);
                }

                imageGif.setOnClickListener(clickListener);

            }
            else
            {
                feedImage.setVisibility(View.VISIBLE);
                imageGif.setVisibility(View.GONE);

                feedImage.setFixedHeight(height);
                feedImage.setFixedWidth(width);
                if (height > 0 && width > 0)
                {
                    Jaqen.with(getApplicationContext()).load(postDetails.getMediaOriginalUrl()).maxSize(width, height).into(feedImage);
                }

                feedImage.setOnClickListener(clickListener);
            }
        }
        else if (postDetails.getHas_video() || postDetails.getHas_link())
        {
            feedImageLayout.setVisibility(View.VISIBLE);
            feedImage.setVisibility(View.VISIBLE);
            feedVideoDesc.setVisibility(View.VISIBLE);
            Utils.setSubTitle(feedVideoDesc, postDetails.getLinkPreview());
            playButtonYoutube.setVisibility(postDetails.getHas_video() ? View.VISIBLE : View.GONE);
            if (postDetails.getHas_video())
            {
                cameraHolder.setVisibility(View.GONE);
            }

            // With no preview image path, the whole media area is hidden, but the description line
            // stays visible.
            if (postDetails.getLinkPreview() != null && postDetails.getLinkPreview().getLink_image_path() != null && !"".equals(postDetails.getLinkPreview().getLink_image_path()))
            {
                // A leading "0" lets an empty dimension parse as 0; for example "0" + "300" gives
                // 300.
                int height = Integer.valueOf("0" + postDetails.getLinkPreview().getLink_image_height()), width = Integer.valueOf("0" + postDetails.getLinkPreview().getLink_image_width());
                feedImage.setFixedHeight(height);
                feedImage.setFixedWidth(width);
                if (height > 0 && width > 0)
                {
                    Jaqen.with(this).load(postDetails.getLinkPreview().getLink_image_path()).maxSize(width, height).into(feedImage);
                }
            }
            else
            {
                feedImageLayout.setVisibility(View.GONE);
            }

            feedImage.setOnClickListener(clickListener);
            feedVideoDesc.setOnClickListener(clickListener);
        }
        else
        {
            feedImageLayout.setVisibility(View.GONE);
            feedVideoDesc.setVisibility(View.GONE);
        }

        // Counts above zero are shown formatted by Utils.coolFormat; a zero count is cleared and
        // made INVISIBLE, which keeps its space in the row.
        if (postDetails.getLike_count() > 0)
        {
            like_count.setVisibility(View.VISIBLE);
            like_count.setText(Utils.coolFormat(postDetails.getLike_count(), 0));
            like_count.setOnClickListener(clickListener);
        }
        else
        {
            like_count.setText("");
            like_count.setVisibility(View.INVISIBLE);
        }

        displayCommentCount();

        // The share count is shown only for posts without a recipient, matching the share button
        // rule below.
        if (postDetails.getShare_count() > 0 && postDetails.getRecipient() == null)
        {
            share_count.setVisibility(View.VISIBLE);
            share_count.setText(Utils.coolFormat(postDetails.getShare_count(), 0));
        }
        else
        {
            share_count.setText("");
            share_count.setVisibility(View.INVISIBLE);
        }

        // Content that is null, empty or the text "null" hides the content view.
        if (postDetails.getContent() != null && !postDetails.getContent().equals("") && !postDetails.getContent().equals("null"))
        {
            feedContent.setVisibility(View.VISIBLE);
            Utils.addLinkContent(feedContent, postDetails.getContent(), postDetails.getMentions(), true, true, postDetails);
        }
        else
        {
            feedContent.setVisibility(View.GONE);
        }

        if (postDetails.getTitle() != null && !postDetails.getTitle().equals("") && !postDetails.getTitle().equals("null"))
        {
            feedTitle.setVisibility(View.VISIBLE);
            feedTitle.setText(postDetails.getTitle());
        }
        else
        {
            feedTitle.setVisibility(View.GONE);
        }

        // Privacy 0 hides the privacy icon; any other value shows it, and tapping it goes to
        // onChangePrivacy.
        privacy_status.setVisibility(postDetails.getPrivacy() == 0 ? View.GONE : View.VISIBLE);
        privacy_status.setOnClickListener(clickListener);
        if (postDetails.getIs_sponsored())
        {
            displayDate.setText(getString(R.string.sponsored));
        }
        // Sharing is offered only for posts with no recipient and privacy 0; the icon then shows
        // whether the user has already shared.
        shareButton.setVisibility(postDetails.getRecipient() == null && postDetails.getPrivacy() == 0 ? View.VISIBLE : View.GONE);
        likeButton.setImageResource(postDetails.getHas_liked() ? R.drawable.unlike : R.drawable.like);
        shareButton.setImageResource(postDetails.getHas_shared() ? R.drawable.unshare : R.drawable.share);

        likeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLikeClick(FeedDetailScreenActivity.this, likeButton, like_count, postDetails);
            }
        });

        // From here these views send their clicks through OnItemClicked, which picks the action by
        // view id.
        likeButton.setOnClickListener(clickListener);
        userImage.setOnClickListener(clickListener);
        feedUser.setOnClickListener(clickListener);
        commmentButton.setOnClickListener(clickListener);
        feedContent.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // With more than two comments the full list is fetched from the server; with two or fewer,
        // the comments that came with the post are used and loadedComments is emptied.
        if (postDetails.getComment_count() > 2)
        {
            getCommentsList(null);
        }
        else
        {
            loadedComments = new ArrayList<Comment>();
            displayComments(postDetails.getComments());
        }

        hideProgress();
    }

    /**
     * Updates the comment button and counter from the post's comment count and its disable flag.
     * deleteComment and postAComment call it after changing the count.
     */
    private void displayCommentCount()
    {
        // comment count
        if (postDetails.getComment_count() > 0)
        {
            // With comments turned off, the button and count are hidden whatever the count is.
            if (postDetails.getDisable_comments())
            {
                commmentButton.setVisibility(View.GONE);
                comment_count.setVisibility(View.GONE);
            }
            else
            {
                commmentButton.setVisibility(View.VISIBLE);
                comment_count.setVisibility(View.VISIBLE);
            }
            comment_count.setText(Utils.coolFormat(postDetails.getComment_count(), 0));
            // A tap on the count puts focus in the input and opens the keyboard.
            comment_count.setOnClickListener(clickListener);
        }
        else
        // HIDE COMMENT COUNT
        {
            if (postDetails.getDisable_comments())
            {
                commmentButton.setVisibility(View.GONE);
                comment_count.setVisibility(View.GONE);
            }
            else
            {
                commmentButton.setVisibility(View.VISIBLE);
                // With zero comments the button stays, and the empty count is INVISIBLE so the row
                // layout does not shift.
                comment_count.setVisibility(View.INVISIBLE);
            }

            comment_count.setText("");
            // No listener on an empty count, so tapping the blank space does nothing.
            comment_count.setOnClickListener(null);
        }
    }

    /**
     * Rebuilds every comment view inside parent from comments, oldest first. The list is sorted in
     * place, so the caller's list order changes. Null entries are skipped.
     */
    void displayComments(final List<Comment> comments)
    {
        // A null list leaves the current rows as they are, and the send button is not restored
        // either.
        if (comments == null)
        {
            return;
        }

        // sort comments by date
        if (comments != null && comments.size() > 1)
        {
            Collections.sort(comments, Utils.CommentComparator.ascending(Utils.CommentComparator.getComparator(Utils.CommentComparator.DATE_SORT)));
        }

        // All rows are rebuilt from scratch on each call, so rows from an earlier list do not
        // stay.
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);

        for (int i = 0; i < comments.size(); i++)
        {
            final Comment currentComment = comments.get(i);

            if (currentComment != null)
            {
                final View v = getLayoutInflater().inflate(R.layout.item_comment, null);

                TextView commentUser = (TextView) v.findViewById(R.id.commentsUser);
                TextView displayDate = (TextView) v.findViewById(R.id.displayDate);
                final ImageView likeBtnComment = (ImageView) v.findViewById(R.id.likeBtnComment);
                final TextView likeCommentCount = (TextView) v.findViewById(R.id.likeCommentCount);
                ProfileImageView userImage = (ProfileImageView) v.findViewById(R.id.userImage);
                ImageView moreActionsCommentBtn = (ImageView) v.findViewById(R.id.moreActionsCommentBtn);
                RelativeLayout layout_replies = (RelativeLayout) v.findViewById(R.id.layout_replies);
                final TextView view_replies = (TextView) v.findViewById(R.id.view_replies);
                final LinearLayout replies = (LinearLayout) v.findViewById(R.id.replies);
                final RelativeLayout view_more_replies = (RelativeLayout) v.findViewById(R.id.view_more_replies_layout);

                // Each row shows its comment's timestamp as relative time.
                displayDate.setText(Utils.getTimeAgo(currentComment.getTimestamp().longValue(), this));

                if (currentComment.getUser() != null && currentComment.getUser().getFull_name() != null)
                {
                    commentUser.setText(currentComment.getUser().getFull_name());
                }
                commentUser.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, currentComment.getUser());
                    }
                });

                ExpandableLinkTextView commentContent = (ExpandableLinkTextView) v.findViewById(R.id.contentComment);

                Utils.addLinkContent(commentContent, currentComment.getBody(), currentComment.getMentions(), true, true, currentComment);

                // The comment id is stored on the row under commentTag.
                v.setTag(R.id.commentTag, currentComment.getId());

                likeBtnComment.setImageResource(currentComment.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                // A single space instead of an empty string keeps the count view's height when
                // there are no likes.
                likeCommentCount.setText(currentComment.getLike_count() > 0 ? "" + currentComment.getLike_count() : " ");

                moreActionsCommentBtn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v1)
                    {
                        onCommentMoreClick(FeedDetailScreenActivity.this, v1, currentComment, null, null, v, null, likeBtnComment, likeCommentCount);
                    }
                });

                // Liking is applied on screen first: the flag flips, the count moves by one and
                // the icon changes, then the request is sent. For example, 4 likes and not liked
                // becomes 5 and liked; tapping again goes back to 4.
                likeBtnComment.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v1)
                    {
                        currentComment.setHas_liked(!currentComment.getHas_liked());
                        currentComment.setLike_count(currentComment.getHas_liked() ? currentComment.getLike_count() + 1 : currentComment.getLike_count() - 1);
                        likeBtnComment.setImageResource(currentComment.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                        likeCommentCount.setText(currentComment.getLike_count() > 0 ? "" + currentComment.getLike_count() : " ");

                        // The path is comments/like/<id> or comments/unlike/<id>, with the auth
                        // token as a query parameter; LikeorUnlike may add more parameters after
                        // it.
                        String url = "comments/" + (currentComment.getHas_liked() ? ("like/" + currentComment.getId() + "?access_token=" + data().getPreference("auth_token")) : ("unlike/" + currentComment.getId() + "?access_token=" + data().getPreference("auth_token")));

                        likeOrUnlikeComment(currentComment.getHas_liked(), url);
                    }
                });

                if (currentComment != null && currentComment.getUser() != null)
                {
                    Utils.setImageUser(getApplicationContext(), userImage, currentComment.getUser().getVerified_status(), currentComment.getUser().getProfile_picture_url(), false, 0);
                }
                else
                {
                    Utils.setImageUser(getApplicationContext(), userImage, null);
                }

                // One reply shows "View reply", more show "View replies (n)", and none hides the
                // replies area.
                if (currentComment.getReply_count() > 0)
                {
                    layout_replies.setVisibility(View.VISIBLE);
                    if (currentComment.getReply_count() > 1)
                    {
                        view_replies.setText("View replies (" + currentComment.getReply_count() + ")");
                    }
                    else
                    {
                        view_replies.setText("View reply");
                    }
                }
                else
                {
                    layout_replies.setVisibility(View.GONE);
                }

                // Each rebuilt row starts collapsed, so the model flag matches the new row, whose
                // replies are hidden.
                currentComment.setRepliesExpanded(false);
                view_replies.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v1)
                    {
                        // Collapsing restores the "View" text from the reply count and hides the
                        // replies and the "view more" row.
                        if (currentComment.isRepliesExpanded())
                        {
                            if (currentComment.getReply_count() > 1)
                            {
                                view_replies.setText("View replies (" + currentComment.getReply_count() + ")");
                            }
                            else
                            {
                                view_replies.setText("View reply");
                            }

                            currentComment.setRepliesExpanded(false);
                            replies.setVisibility(View.GONE);
                            view_more_replies.setVisibility(View.GONE);
                        }
                        else
                        {
                            currentComment.setRepliesExpanded(true);
                            replies.setVisibility(View.VISIBLE);
                            // Replies already held by the comment are drawn right away; otherwise
                            // the first page is fetched, and getReplyList sets the hide text once
                            // it arrives.
                            if (currentComment.getReplies() != null && currentComment.getReplies().size() != 0)
                            {
                                displayReplies(currentComment, currentComment.getReplies(), v);
                                if (currentComment.getReply_count() > 1)
                                {
                                    view_replies.setText("Hide replies");
                                }
                                else
                                {
                                    view_replies.setText("Hide reply");
                                }
                            }
                            else
                            {
                                getReplyList(currentComment, v, null);
                            }
                        }
                    }
                });

                v.findViewById(R.id.userImage).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, currentComment.getUser());
                    }
                });

                // Rows go in at the list index, so their order on screen is the sorted order.
                parent.addView(v, i);
            }
        }
        // Shows the send button again and hides the spinner after 600 ms, ending the posting state
        // that postComment started.
        scrollview.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                commentsPostBtn.setVisibility(View.VISIBLE);
                post_loading.setVisibility(View.GONE);
            }
        }, 600);
    }

    /**
     * Rebuilds the reply views inside the replies container of superView. It sorts replies oldest
     * first, in place. replies must not be null, because the loop reads its size.
     */
    void displayReplies(final Comment parentComment, List<Reply> replies, final View superView)
    {
        // sort replies by date
        if (replies != null && replies.size() > 1)
        {
            Collections.sort(replies, Utils.ReplyComparator.ascending(Utils.ReplyComparator.getComparator(Utils.ReplyComparator.DATE_SORT)));
        }

        // The replies container belongs to the comment row passed as superView, so each comment
        // keeps its own replies.
        LinearLayout replies_layout = (LinearLayout) superView.findViewById(R.id.replies);
        replies_layout.removeAllViews();

        for (int i = 0; i < replies.size(); i++)
        {
            final Reply currentReply = replies.get(i);

            if (currentReply != null)
            {
                final View v = getLayoutInflater().inflate(R.layout.item_comment, null);

                TextView commentUser = (TextView) v.findViewById(R.id.commentsUser);
                TextView displayDate = (TextView) v.findViewById(R.id.displayDate);
                final ImageView likeBtnComment = (ImageView) v.findViewById(R.id.likeBtnComment);
                final TextView likeCommentCount = (TextView) v.findViewById(R.id.likeCommentCount);
                ProfileImageView userImage = (ProfileImageView) v.findViewById(R.id.userImage);
                ImageView moreActionsCommentBtn = (ImageView) v.findViewById(R.id.moreActionsCommentBtn);

                // A reply row uses the comment layout but hides its own replies area, so replies
                // have no nested replies.
                v.findViewById(R.id.layout_replies).setVisibility(View.GONE);

                displayDate.setText(Utils.getTimeAgo(currentReply.getTimestamp().longValue(), this));

                if (currentReply.getUser() != null && currentReply.getUser().getFull_name() != null)
                {
                    commentUser.setText(currentReply.getUser().getFull_name());
                }
                commentUser.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, currentReply.getUser());
                    }
                });

                ExpandableLinkTextView commentContent = (ExpandableLinkTextView) v.findViewById(R.id.contentComment);

                Utils.addLinkContent(commentContent, currentReply.getBody(), currentReply.getMentions(), true, true, currentReply);

                // Stores the reply id on the row under commentTag, as comment rows do.
                v.setTag(R.id.commentTag, currentReply.getId());

                likeBtnComment.setImageResource(currentReply.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                likeCommentCount.setText(currentReply.getLike_count() > 0 ? "" + currentReply.getLike_count() : " ");

                // Passes the reply, its parent comment and both row views, so the menu can delete
                // the row or reply to the parent.
                moreActionsCommentBtn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v1)
                    {
                        onCommentMoreClick(FeedDetailScreenActivity.this, v1, null, currentReply, parentComment, v, superView, likeBtnComment, likeCommentCount);
                    }
                });

                // Same on-screen toggle and request as for comments, sent through
                // likeOrUnlikeReply.
                likeBtnComment.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v1)
                    {
                        currentReply.setHas_liked(!currentReply.getHas_liked());
                        currentReply.setLike_count(currentReply.getHas_liked() ? currentReply.getLike_count() + 1 : currentReply.getLike_count() - 1);
                        likeBtnComment.setImageResource(currentReply.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                        likeCommentCount.setText(currentReply.getLike_count() > 0 ? "" + currentReply.getLike_count() : " ");

                        String url = "comments/" + (currentReply.getHas_liked() ? ("like/" + currentReply.getId() + "?access_token=" + data().getPreference("auth_token")) : ("unlike/" + currentReply.getId() + "?access_token=" + data().getPreference("auth_token")));

                        likeOrUnlikeReply(currentReply.getHas_liked(), url);
                    }
                });

                if (currentReply.getUser() != null)
                {
                    Utils.setImageUser(getApplicationContext(), userImage, currentReply.getUser().getVerified_status(), currentReply.getUser().getProfile_picture_url(), false, 0);
                }
                else
                {
                    Utils.setImageUser(getApplicationContext(), userImage, null);
                }

                v.findViewById(R.id.userImage).setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, currentReply.getUser());
                    }
                });

                // Rows are added at their sorted index, so replies read oldest first.
                replies_layout.addView(v, i);
            }
        }
    }

    /**
     * Records a like or unlike engagement event, then sends the request through LikeorUnlike.
     */
    void likeOrUnlikeComment(boolean likeOrUnlike, String url)
    {
        trackGA(getString(R.string.ga_engagement), likeOrUnlike ? getString(R.string.ga_like) : getString(R.string.ga_unlike), getString(R.string.ga_reply));

        LikeorUnlike(likeOrUnlike, url);
    }

    /**
     * Records a like or unlike engagement event, then sends the request through LikeorUnlike.
     */
    void likeOrUnlikeReply(boolean likeOrUnlike, String url)
    {
        trackGA(getString(R.string.ga_engagement), likeOrUnlike ? getString(R.string.ga_like) : getString(R.string.ga_unlike), getString(R.string.ga_comment));

        LikeorUnlike(likeOrUnlike, url);
    }

    /**
     * Sends a like or unlike request for a comment or reply. The screen has already been updated
     * by the caller, and the shown code does not undo it if the request fails.
     */
    void LikeorUnlike(boolean likeOrUnlike, String url)
    {

        // Without a connection only a message is shown; the liked state already changed on screen
        // stays.
        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        // The ad id is added only when the post shown here is not liked and carries a positive ad
        // id. The check reads postDetails, not the comment.
        if (postDetails.getHas_liked() != true && postDetails.getAd_id() > 0)
        {
            url += "&aid=" + postDetails.getAd_id();
        }
        TSUServerRequest.requestlikeorunlike(this, url, new Response.Listener<JSONObject>()
        {
            // The success response is ignored; the screen was updated before the request.
            @Override
            public void onResponse(JSONObject response)
            {
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                // A 401 response signs the user out; other errors are dropped.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    data().logout(FeedDetailScreenActivity.this);
                    return;
                }

            }
        });
    }

    /**
     * Deletes a top-level comment. On success it removes the view and the model entry, and the
     * count drops by one. It then saves the post to the news and profile
     * cookies and redraws the counter.
     */
    void deleteComment(final Comment comment, final View v)
    {
        // Without a connection no request is made and only a message is shown.
        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        String url = "comments/" + comment.getId();

        TSUServerRequest.requestDeleteComment(this, url, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {

                // Utils.showError returns true when the response reports an error; only otherwise
                // is anything removed.
                if (!Utils.showError(FeedDetailScreenActivity.this, response))
                {
                    changedLike = true;
                    ((ViewGroup) v.getParent()).removeView(v);
                    // The comment is removed from both lists, because displayComments may be
                    // drawing either of them.
                    postDetails.getComments().remove(comment);
                    loadedComments.remove(comment);
                    // The count drops by one from the post's total.
                    postDetails.setComment_count(postDetails.getComment_count() - 1);

                    // Both caches are updated only if they already hold this post, so lists
                    // elsewhere show the new count.
                    cookies().news().updateIfExists(postDetails, TAG);
                    cookies().userProfile(postDetails.getUser_id()).updateIfExists(postDetails, TAG);

                    displayCommentCount();
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    data().logout(FeedDetailScreenActivity.this);
                    return;
                }
            }
        });
    }

    /**
     * Deletes a reply. On success its row and its entry in the parent comment's list are removed,
     * and the post is written back to the news and profile caches; the reply count is left as it
     * is.
     */
    void deleteReply(final Comment comment, final Reply reply, final View v)
    {

        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        String url = "comments/" + reply.getId();

        // The application context is used for this request.
        TSUServerRequest.requestDeleteComment(this.getApplicationContext(), url, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {

                // Utils.showError returns true when the response reports an error; then nothing is
                // removed.
                if (Utils.showError(FeedDetailScreenActivity.this, response))
                {
                    return;
                }
                ((ViewGroup) v.getParent()).removeView(v);
                comment.getReplies().remove(reply);

                cookies().news().updateIfExists(postDetails, TAG);
                cookies().userProfile(postDetails.getUser_id()).updateIfExists(postDetails, TAG);
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    data().logout(FeedDetailScreenActivity.this);
                }

                // Errors other than 401 are only printed.
                error.printStackTrace();
            }
        });
    }

    /**
     * Fetches the post by id, saves it into the cache and calls inits. Any error closes the
     * screen, with a message for deleted or private posts.
     */
    void getPost(long postId)
    {
        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        mPostRequest = TSUServerRequest.requestPost(FeedDetailScreenActivity.this, postId, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // An error response or a null body leaves the screen hidden, with the progress
                // indicator still showing.
                if (Utils.showError(FeedDetailScreenActivity.this, response) || response == null)
                {
                    return;
                }
                // The post is read from the response's "data" object.
                final FeedItem post = FeedItemWrapper.parseFeedItem(FeedDetailScreenActivity.this, response.optJSONObject("data"), FeedItemWrapper.type_post.OTHER_POST);

                // A group id already cached for this post is copied into the fetched post, so a
                // group post keeps its group and its group link.
                if (cookie.retrieve() != null && cookie.retrieve().getGroupId() > 0)
                {
                    post.setGroupId(cookie.retrieve().getGroupId());
                }

                // Saving must come before inits, because inits reads the post from the cache.
                cookie.save(post, TAG);

                inits();

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    data().logout(FeedDetailScreenActivity.this);
                }

                // 404 shows the post-deleted message and 403 the post-private message; in every
                // error case the screen closes.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404)
                {
                    Toast.makeText(FeedDetailScreenActivity.this, getString(R.string.sry_post_deleted), Toast.LENGTH_SHORT).show();
                }

                if (error.networkResponse != null && error.networkResponse.statusCode == 403)
                {
                    Toast.makeText(FeedDetailScreenActivity.this, getString(R.string.sry_post_private), Toast.LENGTH_SHORT).show();
                }
                finish();
                error.printStackTrace();
            }
        });
    }

    /**
     * Posts a top-level comment. The response is parsed off the main thread, then the comment is
     * added to the lists, the count goes up by one, the rows are redrawn and the caches updated.
     */
    void postAComment(final String text)
    {
        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        // The body carries the auth token and the comment text.
        JSONObject params = new JSONObject();
        try
        {
            params.put("access_token", data().getPreference("auth_token"));
            params.put("text", text);
        }
        catch (JSONException e)
        {
        }

        // With no post loaded yet no request is sent, and the send button stays hidden.
        if (postDetails != null)
        {
            TSUServerRequest.postComment(this, postDetails, params, new Response.Listener<JSONObject>()
            {

                @Override
                public void onResponse(final JSONObject response)
                {

                    // A response with no "data" leaves the spinner in place of the send button.
                    if (Utils.showError(FeedDetailScreenActivity.this, response) || response == null || !response.has("data"))
                    {
                        return;
                    }

                    // Parsing runs in doInBackground; onPostExecute then updates the views on the
                    // main thread.
                    new AsyncTask<Void, Void, Comment>()
                    {

                        protected Comment doInBackground(Void... urls)
                        {
                            return FeedItemWrapper.parseCommentItem(response.optJSONObject("data"));
                        }

                        protected void onPostExecute(Comment item)
                        {
                            try
                            {
                                trackGA(getString(R.string.ga_engagement), getString(R.string.ga_comment), null);
                                hideProgress();
                                // The comment always goes into the post's own list. It goes into
                                // loadedComments only when that list is in use, that is when it is
                                // not empty.
                                postDetails.getComments().add(item);
                                if (!loadedComments.isEmpty())
                                {
                                    loadedComments.add(item);
                                }
                                // The count goes up by one from the post's total.
                                postDetails.setComment_count(postDetails.getComment_count() + 1);
                                // Draws the same list used before: loadedComments once a server
                                // page has loaded, the post's embedded comments otherwise.
                                displayComments(loadedComments.isEmpty() ? postDetails.getComments() : loadedComments);
                                displayCommentCount();
                                cookies().news().updateIfExists(postDetails, TAG);
                                cookies().userProfile(postDetails.getUser_id()).updateIfExists(postDetails, TAG);

                                ((EditText) findViewById(R.id.commentsBox)).setText("");
                                changedLike = true;
                                // After 800 ms the view scrolls to the bottom so the new comment,
                                // last in date order, is visible, and the send button comes back.
                                scrollview.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        if (scrollview != null)
                                        {
                                            scrollview.fullScroll(View.FOCUS_DOWN);
                                        }
                                        commentsPostBtn.setVisibility(View.VISIBLE);
                                        post_loading.setVisibility(View.GONE);
                                    }
                                }, 800);

                            }
                            catch (Exception e)
                            {
                                // Any failure while adding the comment brings back the send button
                                // and hides the spinner.
                                commentsPostBtn.setVisibility(View.VISIBLE);
                                post_loading.setVisibility(View.GONE);
                            }

                        }

                    }.execute();

                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Utils.showError(FeedDetailScreenActivity.this, error);

                    // A 401 response signs the user out; in every error case the send button comes
                    // back.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    {
                        data().logout(FeedDetailScreenActivity.this);
                    }

                    commentsPostBtn.setVisibility(View.VISIBLE);
                    post_loading.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            });
        }

    }

    /**
     * Set by the reply menu entry and read by postComment. postAReply clears it as soon as it
     * sends, so the next text goes out as a comment.
     */
    private boolean postingReply = false;

    /**
     * Posts a reply to comment and adds its row at the end of the replies container in superView,
     * the comment's row. The reply count goes up by one and the post is written back to the
     * caches.
     */
    void postAReply(final Comment comment, String text, final View superView)
    {
        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
        }
        else
        {
            // The reply state ends here, before the response, so the input goes back to comment
            // mode whether or not the request succeeds.
            postingReply = false;
            commentsBox.setHint(getString(R.string.enter_a_comment));
            commentsPostBtn.setVisibility(View.GONE);
            post_loading.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();

            try
            {
                params.put("access_token", data().getPreference("auth_token"));
                params.put("text", text);
            }
            catch (JSONException e)
            {
            }

            // Hides the keyboard using the root view's window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
            TSUServerRequest.postReply(this, postDetails, comment.getId() + "", params, new Response.Listener<JSONObject>()
            {

                @Override
                public void onResponse(final JSONObject response)
                {
                    try
                    {
                        trackGA(getString(R.string.ga_engagement), getString(R.string.ga_reply), null);

                        ((EditText) findViewById(R.id.commentsBox)).setText("");

                        // Adds one to the comment's reply count.
                        comment.setReply_count(comment.getReply_count() + 1);

                        // The replies area is opened and the "View replies" toggle with its
                        // divider is hidden, so the new reply shows under its comment straight
                        // away.
                        superView.findViewById(R.id.layout_replies).setVisibility(View.VISIBLE);
                        superView.findViewById(R.id.view_replies).setVisibility(View.GONE);
                        superView.findViewById(R.id.divider_view_replies).setVisibility(View.GONE);
                        final LinearLayout replies = (LinearLayout) superView.findViewById(R.id.replies);
                        replies.setVisibility(View.VISIBLE);

                        final Reply currentReply = FeedItemWrapper.parseReplytItem(response.optJSONObject("data"));
                        // A comment whose replies were never loaded gets a new list, so the reply
                        // can be added.
                        if (comment.getReplies() == null)
                        {
                            comment.setReplies(new ArrayList<Reply>());
                        }
                        // The parsed reply is added to the comment's list before the null check,
                        // so a null result still becomes an entry.
                        comment.getReplies().add(currentReply);
                        if (currentReply != null)
                        {
                            final View v = getLayoutInflater().inflate(R.layout.item_comment, null);

                            TextView commentUser = (TextView) v.findViewById(R.id.commentsUser);
                            TextView displayDate = (TextView) v.findViewById(R.id.displayDate);
                            final ImageView likeBtnComment = (ImageView) v.findViewById(R.id.likeBtnComment);
                            final TextView likeCommentCount = (TextView) v.findViewById(R.id.likeCommentCount);
                            ProfileImageView userImage = (ProfileImageView) v.findViewById(R.id.userImage);
                            ImageView moreActionsCommentBtn = (ImageView) v.findViewById(R.id.moreActionsCommentBtn);

                            // A reply row hides its own replies area, as in displayReplies.
                            v.findViewById(R.id.layout_replies).setVisibility(View.GONE);

                            displayDate.setText(Utils.getTimeAgo(currentReply.getTimestamp().longValue(), FeedDetailScreenActivity.this));

                            if (currentReply.getUser() != null && currentReply.getUser().getFull_name() != null)
                            {
                                commentUser.setText(currentReply.getUser().getFull_name());
                            }
                            commentUser.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onUserLikeClick(FeedDetailScreenActivity.this, currentReply.getUser());
                                }
                            });

                            ExpandableLinkTextView commentContent = (ExpandableLinkTextView) v.findViewById(R.id.contentComment);

                            Utils.addLinkContent(commentContent, currentReply.getBody(), currentReply.getMentions(), true, true, currentReply);

                            v.setTag(R.id.commentTag, currentReply.getId());

                            likeBtnComment.setImageResource(currentReply.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                            likeCommentCount.setText(currentReply.getLike_count() > 0 ? "" + currentReply.getLike_count() : " ");

                            moreActionsCommentBtn.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v1)
                                {
                                    onCommentMoreClick(FeedDetailScreenActivity.this, v1, null, currentReply, comment, v, superView, likeBtnComment, likeCommentCount);
                                }
                            });

                            // Same on-screen toggle and request as in displayReplies, guarded
                            // against a null reply.
                            likeBtnComment.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v1)
                                {
                                    if (currentReply != null)
                                    {
                                        currentReply.setHas_liked(!currentReply.getHas_liked());
                                        currentReply.setLike_count(currentReply.getHas_liked() ? currentReply.getLike_count() + 1 : currentReply.getLike_count() - 1);
                                        likeBtnComment.setImageResource(currentReply.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                                        likeCommentCount.setText(currentReply.getLike_count() > 0 ? "" + currentReply.getLike_count() : " ");

                                        String url = "comments/" + (currentReply.getHas_liked() ? ("like/" + currentReply.getId() + "?access_token=" + data().getPreference("auth_token")) : ("unlike/" + currentReply.getId() + "?access_token=" + data().getPreference("auth_token")));

                                        likeOrUnlikeReply(currentReply.getHas_liked(), url);
                                    }
                                }
                            });

                            if (currentReply != null && currentReply.getUser() != null)
                            {
                                Utils.setImageUser(getApplicationContext(), userImage, currentReply.getUser().getVerified_status(), currentReply.getUser().getProfile_picture_url(), false, 0);
                            }
                            else
                            {
                                Utils.setImageUser(getApplicationContext(), userImage, null);
                            }

                            v.findViewById(R.id.userImage).setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onUserLikeClick(FeedDetailScreenActivity.this, currentReply.getUser());
                                }
                            });

                            // Added without an index, so the new reply goes last, after the older
                            // replies in date order.
                            replies.addView(v);

                            cookies().news().updateIfExists(postDetails, TAG);
                            cookies().userProfile(postDetails.getUser_id()).updateIfExists(postDetails, TAG);

                        }
                    }
                    catch (Exception e)
                    {
                    }
                    // After 800 ms the scroll view moves focus backward and the send button
                    // replaces the spinner.
                    scrollview.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if (scrollview != null)
                            {
                                scrollview.fullScroll(View.FOCUS_BACKWARD);
                            }
                            commentsPostBtn.setVisibility(View.VISIBLE);
                            post_loading.setVisibility(View.GONE);
                        }
                    }, 800);
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // A 401 response signs the user out; in every error case the error is shown
                    // and the send button comes back.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    {
                        data().logout(FeedDetailScreenActivity.this);
                    }
                    Utils.showError(FeedDetailScreenActivity.this, error);

                    commentsPostBtn.setVisibility(View.VISIBLE);
                    post_loading.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            });
        }

    }

    /**
     * Loads comments 25 at a time. With until null it replaces loadedComments; otherwise it puts
     * older comments in front. A full page of 25 shows "view more". until is an extra query string
     * such as "&until=<timestamp>".
     */
    void getCommentsList(final String until)
    {
        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        // An older page shows the small spinner near the "view more" row; the first page shows the
        // main comments spinner.
        if (until != null)
        {
            loading_more_comments.setVisibility(View.VISIBLE);
        }
        else
        {
            loading_comments.setVisibility(View.VISIBLE);
        }
        // An empty string asks for the newest page; otherwise until is added to the request as it
        // is.
        TSUServerRequest.requestCommentsList(this, postDetails.getId() + "", until != null ? until : "", new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // Only a response with a "data" array is used; otherwise the response is ignored
                // and the spinner stays.
                if (response != null && response.has("data") && response.optJSONArray("data") != null)
                {
                    if (until != null)
                    {
                        loading_more_comments.setVisibility(View.GONE);
                    }
                    else
                    {
                        loading_comments.setVisibility(View.GONE);
                    }

                    try
                    {
                        // The first page replaces the whole list, so comments from an earlier load
                        // are dropped.
                        if (until == null)
                        {
                            loadedComments = new ArrayList<Comment>();

                            for (int i = 0; i < response.optJSONArray("data").length(); ++i)
                            {
                                Comment res = FeedItemWrapper.parseCommentItem(response.optJSONArray("data").optJSONObject(i));
                                loadedComments.add(res);
                            }
                        }
                        else
                        {
                            List<Comment> temp = new ArrayList<Comment>();
                            for (int i = 0; i < response.optJSONArray("data").length(); ++i)
                            {
                                Comment res = FeedItemWrapper.parseCommentItem(response.optJSONArray("data").optJSONObject(i));
                                temp.add(res);
                            }
                            loadedComments.addAll(0, temp);
                        }

                        // A page of exactly 25 is taken to mean more may exist; a shorter page
                        // hides the "view more" row.
                        if (response.optJSONArray("data").length() == 25)
                        {
                            view_more_comments_layout.setVisibility(View.VISIBLE);
                            view_more_comments_layout.setOnClickListener(new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // The next page starts at the timestamp of the oldest comment
                                    // loaded, which is loadedComments's first entry.
                                    getCommentsList("&until=" + loadedComments.get(0).getTimestamp());
                                }
                            });
                        }
                        else
                        {
                            view_more_comments_layout.setVisibility(View.GONE);
                        }

                        // Redraws every row from loadedComments, sorted oldest first by
                        // displayComments.
                        displayComments(loadedComments);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On error the spinner for this kind of load is hidden, and a 401 signs the user
                // out.
                if (until != null)
                {
                    loading_more_comments.setVisibility(View.GONE);
                }
                else
                {
                    loading_comments.setVisibility(View.GONE);
                }
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    data().logout(FeedDetailScreenActivity.this);
                    return;
                }
            }
        });
    }

    /**
     * Loads the replies of one comment into its item view. It works like getCommentsList, but
     * stores the result in the shared loadedReplies list and hands that list to the comment.
     */
    void getReplyList(final Comment comment, final View view, final String until)
    {

        if (!TSUServerRequest.checkForConnection(this))
        {
            showSnack(getString(R.string.no_internet));
            return;
        }

        // The spinners are looked up inside this comment's row, so each comment shows its own
        // loading state.
        if (until != null)
        {
            view.findViewById(R.id.loading_more_replies).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.loading_replies).setVisibility(View.VISIBLE);
        }

        // until may be null here; it is handed to requestReplyList as it is.
        TSUServerRequest.requestReplyList(this.getApplicationContext(), comment.getId() + "", until, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                if (response != null && response.has("data") && response.optJSONArray("data") != null)
                {
                    if (until == null)
                    {
                        loadedReplies = new ArrayList<Reply>();
                        for (int i = 0; i < response.optJSONArray("data").length(); ++i)
                        {
                            Reply res = FeedItemWrapper.parseReplytItem(response.optJSONArray("data").optJSONObject(i));
                            loadedReplies.add(res);
                        }
                        view.findViewById(R.id.loading_replies).setVisibility(View.GONE);
                        // The toggle text follows the number of replies just loaded: "Hide
                        // replies" for more than one, "Hide reply" otherwise.
                        if (loadedReplies.size() > 1)
                        {
                            ((TextView) view.findViewById(R.id.view_replies)).setText("Hide replies");
                        }
                        else
                        {
                            ((TextView) view.findViewById(R.id.view_replies)).setText("Hide reply");
                        }
                    }
                    else
                    {
                        view.findViewById(R.id.loading_more_replies).setVisibility(View.GONE);

                        List<Reply> temp = new ArrayList<Reply>();
                        for (int i = 0; i < response.optJSONArray("data").length(); ++i)
                        {
                            Reply res = FeedItemWrapper.parseReplytItem(response.optJSONArray("data").optJSONObject(i));
                            temp.add(res);
                        }
                        // Older replies go in front of this comment's own replies.
                        loadedReplies = comment.getReplies();
                        loadedReplies.addAll(0, temp);
                    }

                    // The comment keeps the combined list, so reopening its replies draws them
                    // without another request.
                    comment.setReplies(loadedReplies);

                    // A full page of 25 shows this row's "view more"; it asks for replies older
                    // than the comment's first, oldest, reply.
                    if (response.optJSONArray("data").length() == 25)
                    {
                        view.findViewById(R.id.view_more_replies_layout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.view_more_replies_layout).setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                getReplyList(comment, view, "&until=" + comment.getReplies().get(0).getTimestamp());
                            }
                        });
                    }
                    else
                    {
                        view.findViewById(R.id.view_more_replies_layout).setVisibility(View.GONE);
                    }

                    // Draws the whole list into this comment's row, oldest first.
                    displayReplies(comment, loadedReplies, view);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On error only this row's spinner is hidden, and a 401 signs the user out.
                if (until != null)
                {
                    view.findViewById(R.id.loading_more_replies).setVisibility(View.GONE);
                }
                else
                {
                    view.findViewById(R.id.loading_replies).setVisibility(View.GONE);
                }
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    data().logout(FeedDetailScreenActivity.this);
                    return;
                }
            }
        });
    }

    /**
     * Opens the menu for a comment or a reply. Exactly one of comment and object is expected:
     * comment for a top-level comment, object for a reply together with its parentComment and
     * superParentView. parentView is the row the menu was opened from.
     */
    public void onCommentMoreClick(final Activity ctx, final View view, final Comment comment, final Reply object, final Comment parentComment, final View parentView, final View superParentView, final ImageView likeBtn, final TextView likeCount)
    {
        PopupMenu popup = new PopupMenu(ctx, view);
        popup.getMenuInflater().inflate(R.menu.popup_more_comment, popup.getMenu());
        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        MenuItem like = popup.getMenu().findItem(R.id.like);
        popup.getMenu().findItem(R.id.reply);
        MenuItem report = popup.getMenu().findItem(R.id.report);

        // Looks up the user's membership in this post's group; find returns null when no
        // membership matches, for example when the post is not in any of the user's groups.
        Membership groupMembership = Iterables.find(cookies().userMemberships().retrieve(), new Predicate<Membership>()
        {

            @Override
            public boolean apply(Membership membership)
            {
                return membership.getGroup().getId() == postDetails.getGroupId();
            }
        }, null);

        final boolean isUserAdminOfTheGroup;

        // Only the "admin" role of that membership gives group moderation rights.
        if (groupMembership != null && "admin".equals(groupMembership.getRole()))
        {
            isUserAdminOfTheGroup = true;
        }
        else
        {
            isUserAdminOfTheGroup = false;

        }

        // Delete starts hidden and is shown only when one of the rules below matches.
        delete.setVisible(false);

        if (comment != null)
        {
            // The comment's author or the post's author may delete a comment.
            if (comment.getUser() != null && comment.getUser().getId() != null && comment.getUser().getId() == data().getLongPreference("id") ||
                    postDetails.getUser() != null && postDetails.getUser().getId() != null && postDetails.getUser().getId() == data().getLongPreference("id"))
            {
                delete.setVisible(true);
            }

            // The like entry reads "unlike" when the item is already liked.
            like.setTitle(comment.getHas_liked() ? getString(R.string.unlike) : getString(R.string.like));
        }
        if (object != null)
        {
            // The reply's author or the parent comment's author may delete the reply.
            if (object.getUser() != null && object.getUser().getId() == data().getLongPreference("id") || parentComment.getUser() != null && parentComment.getUser().getId() == data().getLongPreference("id"))
            {
                delete.setVisible(true);
            }

            like.setTitle(object.getHas_liked() ? getString(R.string.unlike) : getString(R.string.like));
        }

        //sheriff or admin
        if ("true".equals(data().getPreference("sheriff")) || isUserAdminOfTheGroup)
        {
            delete.setVisible(true);
        }

        // Zero stands for no item. In practice exactly one of comment and object is set. An item
        // without a user also gives zero.
        report.setVisible((comment != null && comment.getUser() != null ? comment.getUser().getId() : object != null && object.getUser() != null ? object.getUser().getId() : 0) != data().getLongPreference("id"));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {

            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    // Same toggle as the row's like button: flip the flag, move the count by one,
                    // update the icon and count, then send the request.
                    case R.id.like:
                        if (comment != null)
                        {
                            comment.setHas_liked(!comment.getHas_liked() ? true : false);
                            comment.setLike_count(comment.getHas_liked() ? comment.getLike_count() + 1 : comment.getLike_count() - 1);
                            likeBtn.setImageResource(comment.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                            likeCount.setText(comment.getLike_count() > 0 ? "" + comment.getLike_count() : " ");

                            String url = "comments/" + (comment.getHas_liked() ? ("like/" + comment.getId() + "?access_token=" + data().getPreference("auth_token")) : ("unlike/" + comment.getId() + "?access_token=" + data().getPreference("auth_token")));

                            likeOrUnlikeComment(comment.getHas_liked(), url);
                        }
                        else if (object != null)
                        {
                            object.setHas_liked(!object.getHas_liked() ? true : false);
                            object.setLike_count(object.getHas_liked() ? object.getLike_count() + 1 : object.getLike_count() - 1);
                            likeBtn.setImageResource(object.getHas_liked() ? R.drawable.unlike : R.drawable.like);
                            likeCount.setText(object.getLike_count() > 0 ? "" + object.getLike_count() : " ");

                            String url = "comments/" + (object.getHas_liked() ? ("like/" + object.getId() + "?access_token=" + data().getPreference("auth_token")) : ("unlike/" + object.getId() + "?access_token=" + data().getPreference("auth_token")));

                            likeOrUnlikeReply(object.getHas_liked(), url);
                        }

                        break;
                    // Switches the input to reply mode. Replying to a reply targets its parent
                    // comment and that comment's row, so replies stay one level deep.
                    case R.id.reply:
                        postingReply = true;

                        if (comment != null)
                        {
                            currentView = parentView;
                            commentToPostReply = comment;
                        }
                        else if (parentComment != null)
                        {
                            commentToPostReply = parentComment;
                            currentView = superParentView;
                        }
                        commentsBox.setHint(getString(R.string.enter_a_reply));
                        commentsBox.requestFocus();
                        showKeyboard(commentsBox);

                        break;
                    // A comment is deleted with its own row; a reply is deleted from its parent
                    // comment, using the reply's row.
                    case R.id.delete:
                        if (comment != null)
                        {
                            deleteComment(comment, parentView);
                        }
                        else if (object != null)
                        {
                            deleteReply(parentComment, object, parentView);
                        }
                        break;
                    // Reporting opens a second menu of reasons anchored to the same view.
                    case R.id.report:
                        PopupMenu popup = new PopupMenu(FeedDetailScreenActivity.this, view);
                        popup.getMenuInflater().inflate(R.menu.popup_report, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                switch (item.getItemId())
                                {
                                    case R.id.report1:
                                        // Each reason entry passes its own number as the last
                                        // argument to onReport, together with the item id and the
                                        // type "comment".
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 1);
                                        break;
                                    case R.id.report2:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 2);
                                        break;
                                    case R.id.report3:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 3);
                                        break;
                                    case R.id.report4:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 4);
                                        break;
                                    case R.id.report5:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 5);
                                        break;
                                    case R.id.report6:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 6);
                                        break;
                                    case R.id.report7:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 7);
                                        break;
                                    case R.id.report8:
                                        onReport(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", null, 8);
                                        break;
                                    // This entry opens the mail form for the item instead of
                                    // sending a report.
                                    case R.id.report11:
                                        showPopupMail(ctx, comment != null ? comment.getId().longValue() : object != null ? object.getId().longValue() : 0, "comment", false);
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Click handler for the post's own views. It keeps the post it was built with and picks the
     * action from the clicked view's id.
     */
    public class OnItemClicked implements OnClickListener
    {
        public FeedItem item;

        public OnItemClicked(FeedItem it)
        {
            item = it;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Opens a map URL built from the location's latitude and longitude.
                case R.id.location:
                    //goto maps
                    String uri = "http://maps.google.com/maps?z=12&t=m&q=loc:" + item.getLocation().getLatitude() + "+" + item.getLocation().getLongitude();
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivitySliding(mapsIntent);
                    break;
                case R.id.feedUserOriginal:
                    onUserLikeClick(FeedDetailScreenActivity.this, item.getUser());
                    break;
                // For a shared post the picture and name at the top open the original author;
                // otherwise they open the author.
                case R.id.userImage:
                    if (item.getOriginalUser() != null)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, item.getOriginalUser());
                    }
                    else
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, item.getUser());
                    }
                    break;
                case R.id.feedUser:
                    if (item.getOriginalUser() != null)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, item.getOriginalUser());
                    }
                    else
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, item.getUser());
                    }
                    break;
                // Opens the recipient's profile when there is one, otherwise the post's group.
                case R.id.feedUserRecipient:
                    if (item.getRecipient() != null)
                    {
                        onUserLikeClick(FeedDetailScreenActivity.this, item.getRecipient());
                    }
                    else
                    {
                        onGroupClick(FeedDetailScreenActivity.this, item.getGroupId());
                    }
                    break;
                // The comment button and the comment count both move focus to the input and open
                // the keyboard.
                case R.id.commentBtn:
                    commentsBox.requestFocus();
                    showKeyboard(commentsBox);
                    break;

                // Both image views open the same image handler for this post.
                case R.id.imageGif:
                case R.id.feedImage:
                    onImageClick(FeedDetailScreenActivity.this, v, item);
                    break;
                case R.id.privacy_status:
                    onChangePrivacy(FeedDetailScreenActivity.this, v, item);
                    break;
                case R.id.feedVideoDesc:
                    onExternalLinkClick(FeedDetailScreenActivity.this, item);
                    break;
                case R.id.likeBtn:
                    onLikeClick(FeedDetailScreenActivity.this, likeButton, like_count, item);
                    break;
                case R.id.like_count:
                    onLikeListClick(FeedDetailScreenActivity.this, item);
                    break;
                case R.id.moreActionsBtn:
                    onMoreClick(FeedDetailScreenActivity.this, v, item);
                    break;
                case R.id.shareBtn:
                    onShareClick(FeedDetailScreenActivity.this, v, share_count, item);
                    break;
                case R.id.comment_count:
                    commentsBox.requestFocus();
                    showKeyboard(commentsBox);
            }

        }
    }

    /**
     * Records a view of this screen each time it starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        trackScreen("detail post");
    }
}
