/*
 * Handles taps on feed post elements for any activity that extends it: opening media, links,
 * comments and profiles, liking, sharing, following, changing privacy, and the more-menu with
 * edit, report and delete. Most handlers change the FeedItem and its visible views at once and
 * write the changed item into the stores reached through cookies() before or while the request is
 * sent, so the screen does not wait on the network. The current user's id and token come from
 * data() preferences, and the inline error listeners log the user out on a 401 status. Reporting
 * runs from popup menus, through an e-mail dialog for one reason, into onReport.
 */
package com.fennera.tsu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.feed.PictureDetailsActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.api.param.ReportParam;
import com.fennera.tsu.dao.Action;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.User;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.NewPostListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.json.JSONObject;

/**
 * Each NewPostListener callback receives the Activity that raised it as ctx, which can differ from
 * this instance, while snacks, dialogs, finish() and startActivitySliding still go through this
 * activity.
 */
public class BaseActivityWithListener extends BaseActivity implements NewPostListener {


    public boolean isDeleted = false;
    /**
     * Request code given to startActivityForResult when onImageClick opens the picture screen, so
     * a subclass's result handler can tell that return apart.
     */
    public static final int TAG_LIKE = 96;


    /**
     * Passed with the item to the cache save, update and remove calls below.
     */
    private static final String TAG = "BaseActivityWithListener";

    @Override
    public void onImageClick(Activity ctx, View v, FeedItem item) {
        // Priority is YouTube id first, then link preview, then the picture screen; the literal
        // string "null" counts as no id, so such an item falls through to the next branches.
        if (item.getYoutube_id() != null && !"null".equals(item.getYoutube_id())) {
            Utils.watchYoutubeVideo(ctx, item.getYoutube_id());
        }
        else if (item.getHas_link() && item.getLinkPreview() != null && item.getLinkPreview().getLink() != null) {
            // WebViewActivity is started without extras, so the URL reaches it only through the
            // value stored in SessionData here.
            SessionData.getInstance(ctx).setCurrentUrl(item.getLinkPreview().getLink());
            startActivitySliding(new Intent(ctx, WebViewActivity.class));
        }
        else {
            // Only the post id travels in the intent; the full item is written to the feedItem
            // cache under the same id before the screen starts.
            Intent imageFullscreen = new Intent(ctx, PictureDetailsActivity.class)
                    .putExtra(PictureDetailsActivity.KEY_POST_ID, item.getId());
            // Marks a tap that came from a profile screen, using the key constant defined on
            // FeedDetailScreenActivity.
            if (ctx instanceof ProfileNewActivity) {
                imageFullscreen.putExtra(FeedDetailScreenActivity.KEY_FROM_PROFILE, true);
            }
            cookies().feedItem(item.getId()).save(item, TAG);
            startActivityForResult(imageFullscreen, TAG_LIKE);
        }
    }


    /**
     * Toggles the like locally first and then sends the request; the server reply does not change
     * the item or the views afterwards.
     */
    @Override
    public void onLikeClick(final Activity ctx, final ImageView imageviewLike,
                            final TextView countLikes, final FeedItem item) {

        if (this == null) {
            return;
        }

        // check network state
        if (!TSUServerRequest.checkForConnection(this)) {
            // Returning here happens before any state changes, so the item, its icon and its
            // counter stay as they were.
            showSnack(getString(R.string.no_internet));
            return;
        }

        // GA
        trackGA(getString(R.string.ga_engagement), item.getHas_liked() ? getString(R.string.ga_unlike) : getString(R.string.ga_like), getString(R.string.ga_post));

        // Built from has_liked before the toggle below, so a liked post hits the unlike path; for
        // example an unliked post 42 with ad id 7 gives
        // "posts/like/42?access_token=<token>&aid=7", and the ad id is never added when unliking.
        String url = "posts/"
                + (item.getHas_liked() ? ("unlike/" + item.getId() + "?access_token="
                + data().getPreference("auth_token")) : ("like/" + item.getId() + "?access_token="
                + data().getPreference("auth_token")));
        if (!item.getHas_liked() && item.getAd_id() > 0) {
            url += "&aid=" + item.getAd_id();
        }

        if (this == null) {
            return;
        }

        // setup UI
        item.setHas_liked(!item.getHas_liked());
        // The toggle has already run, so the unlike drawable appears when the post is now liked; a
        // post with 5 likes goes to 6 on liking and back to 5 on the next tap.
        imageviewLike.setImageResource(item.getHas_liked() ? R.drawable.unlike : R.drawable.like);
        item.setLike_count(item.getHas_liked() ? item.getLike_count() + 1 : item.getLike_count() - 1);
        if (countLikes != null) {
            // The counter is hidden at zero or below, so removing the only like leaves 0 and the
            // number disappears.
            countLikes.setVisibility(item.getLike_count() <= 0 ? View.INVISIBLE : View.VISIBLE);
            countLikes.setText(item.getLike_count() + "");
        }
        // The news and poster-profile caches are updated and the single-item cache saved, so other
        // screens reading these stores see the new like state.
        cookies().news().updateIfExists(item, TAG);
        cookies().userProfile(item.getUser_id()).updateIfExists(item, TAG);
        cookies().feedItem(item.getId()).save(item, TAG);
        // NET
        TSUServerRequest.requestlikeorunlike(ctx, url, new Response.Listener<JSONObject>() {
            // Success needs no action because the views were already updated.
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (BaseActivityWithListener.this == null) {
                    return;
                }
                // A failed request leaves the local toggle as set; a 401 logs out, other errors
                // are only printed.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    data().logout(BaseActivityWithListener.this);
                }
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onCommentClick(final Activity ctx, final FeedItem item) {
        // Nothing happens when comments are disabled; the post id is passed as a string here,
        // whereas the picture screen receives it as a long.
        if (!item.getDisable_comments()) {
            Intent commentsIntent = new Intent(ctx, FeedDetailScreenActivity.class)
                    .putExtra(FeedDetailScreenActivity.KEY_POST_ID, item.getId() + "");
            if (ctx instanceof ProfileNewActivity) {
                commentsIntent.putExtra(FeedDetailScreenActivity.KEY_FROM_PROFILE, true);
            }
            cookies().feedItem(item.getId()).save(item, TAG);
            startActivitySliding(commentsIntent);
        }
    }

    @Override
    public void onShareClick(final Activity ctx, final View view, final TextView countShare, final FeedItem feedItem) {
        if (this == null) {
            return;
        }
        // The share popup is offered only when the item and its author are known, the author is
        // not the current user and the post is not yet shared; every other case goes straight to
        // Utils.shareItem.
        if (feedItem != null && feedItem.getUser() != null &&
                feedItem.getUser().getId() != data().getLongPreference("id")
                && !feedItem.getHas_shared()) {

            // The popup is anchored to the tapped share view.
            PopupMenu popup = new PopupMenu(ctx, view);
            popup.getMenuInflater().inflate(R.menu.popup_share, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.share_tsu:
                            // Hook run before the share request; showInterstitialAfterShare runs
                            // after a successful reply, and both are empty here for subclasses to
                            // override.
                            loadInterstitialShare();
                            // GA
                            trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_tsu), null);
                            trackGA(getString(R.string.ga_engagement), getString(R.string.ga_share), getString(R.string.ga_post));

                            ((ImageView) view).setImageResource(!feedItem.getHas_shared() ? R.drawable.unshare : R.drawable.share);
                            feedItem.setShare_count(feedItem.getShare_count() + 1);
                            feedItem.setHas_shared(!feedItem.getHas_shared());
                            // The counter is shown only when the share count is above zero.
                            if (countShare != null && item != null) {
                                countShare.setVisibility(feedItem.getShare_count() <= 0 ? View.INVISIBLE : View.VISIBLE);
                                countShare.setText(feedItem.getShare_count() + "");
                            }
                            // Sent after the UI was updated; on success the snack confirming the
                            // share appears only when Utils.showError reports no error in the
                            // response.
                            TSUServerRequest.requestSharePost(ctx, feedItem, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    showInterstitialAfterShare();
                                    if (BaseActivityWithListener.this != null) {
                                        if (!Utils.showError(BaseActivityWithListener.this, response)) {
                                            showSnack(getString(R.string.shared_on_your_feed));
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The error is shown to the user first, then a 401 logs out.
                                    if (BaseActivityWithListener.this != null) {
                                        Utils.showError(BaseActivityWithListener.this, error);
                                        if (error.networkResponse != null
                                                && error.networkResponse.statusCode == 401) {
                                            data().logout(BaseActivityWithListener.this);
                                        }
                                        error.printStackTrace();
                                    }
                                }
                            });
                            break;
                        // Sharing through other apps leaves the share count and flag untouched.
                        case R.id.share_via:
                            // GA
                            trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_via), null);
                            Utils.shareItem(ctx, feedItem);
                            break;
                    }
                    // Every menu item is reported as handled.
                    return true;
                }
            });

            popup.show();
        }
        else {
            // GA
            trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_tsu), null);
            Utils.shareItem(ctx, feedItem);
        }
    }

    /**
     * Empty hook called when the user picks the share-in-app item, before the request goes out.
     */
    public void loadInterstitialShare(){

    }

    /**
     * Empty hook called from the share request's success listener.
     */
    public void showInterstitialAfterShare(){

    }

    /**
     * Builds the more-menu, sets which items are visible from the post's ownership and the user's
     * group role, and runs the chosen action.
     */
    @Override
    public void onMoreClick(final BaseActivity ctx, final View view, final FeedItem feedItem) {

        PopupMenu popup = new PopupMenu(ctx, view);
        popup.getMenuInflater().inflate(R.menu.popup_more, popup.getMenu());

        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem editItem = popup.getMenu().findItem(R.id.edit);
        MenuItem reportItem = popup.getMenu().findItem(R.id.report);

        // Get Membership for this post (in the case if the user is a admin)
        Membership membership = Iterables.find(cookies().userMemberships().retrieve(), new Predicate<Membership>() {
            private long groupId = feedItem.getGroupId();
            @Override
            public boolean apply(Membership membership) {
                return membership.getGroup().getId() == groupId;
            }
        }, null);

        // The current user's id read from the "id" preference; all ownership checks below compare
        // against it.
        long currentUserId = data().getLongPreference("id");

        // Compute state for the differents menu
        boolean isContentOwnedByCurrentUser = feedItem.getUser().getId() == currentUserId;

        // A recipient id of zero or below never counts, so a post without a recipient cannot match
        // a user here.
        boolean isContentHasForRecipientTheCurrentUser = feedItem.getRecipient_id()>0
                && feedItem.getRecipient_id() == currentUserId;

        // A post is treated as shared when it carries an original user.
        boolean isContentIsASharedContent = feedItem.getOriginalUser() != null;

        // Group admin rights need a membership whose role is exactly "admin".
        boolean isUserAdminOfTheGroup = membership != null && "admin".equals(membership.getRole());

        // Delete shows for the owner, the recipient or a group admin.
        deleteItem.setVisible(isContentOwnedByCurrentUser || isContentHasForRecipientTheCurrentUser || isUserAdminOfTheGroup);

        // An owned shared post turns Delete into Unshare; otherwise a "sheriff" preference equal
        // to "true" shows Delete with its default title, even to a non-owner who is neither
        // recipient nor admin.
        if (isContentIsASharedContent && isContentOwnedByCurrentUser) {
            deleteItem.setTitle(getString(R.string.unshare));
        }
        else if (("true".equals(data().getPreference("sheriff")))) {
            deleteItem.setVisible(true);
        }

        // Report is hidden on one's own posts, and Edit shows only on one's own posts that are not
        // shares.
        reportItem.setVisible(!isContentOwnedByCurrentUser);
        editItem.setVisible(isContentOwnedByCurrentUser && !isContentIsASharedContent);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.edit:
                        // The item is cached under its id before the edit panel opens, since the
                        // intent carries only the id under "key_id".
                        cookies().feedItem(feedItem.getId()).save(feedItem, TAG);
                        startActivitySliding(new Intent(ctx, RightPanelActivity.class)
                                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.EDIT_POST)
                                .putExtra("key_id", feedItem.getId()));
                        break;
                    case R.id.report:
                        // The reason submenu is anchored to the same view; reasons 1 to 8 are sent
                        // as nature codes with those same numbers and no e-mail.
                        PopupMenu popup = new PopupMenu(BaseActivityWithListener.this, view);
                        popup.getMenuInflater().inflate(R.menu.popup_report, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.report1:
                                        onReport(ctx, feedItem.getId(), "post", null, 1);
                                        break;
                                    case R.id.report2:
                                        onReport(ctx, feedItem.getId(), "post", null, 2);
                                        break;
                                    case R.id.report3:
                                        onReport(ctx, feedItem.getId(), "post", null, 3);
                                        break;
                                    case R.id.report4:
                                        onReport(ctx, feedItem.getId(), "post", null, 4);
                                        break;
                                    case R.id.report5:
                                        onReport(ctx, feedItem.getId(), "post", null, 5);
                                        break;
                                    case R.id.report6:
                                        onReport(ctx, feedItem.getId(), "post", null, 6);
                                        break;
                                    case R.id.report7:
                                        onReport(ctx, feedItem.getId(), "post", null, 7);
                                        break;
                                    case R.id.report8:
                                        onReport(ctx, feedItem.getId(), "post", null, 8);
                                        break;
                                    // Nothing is reported at this point; the dialog calls onReport
                                    // once a valid address is entered.
                                    case R.id.report11:
                                        // asks for the owner's e-mail before reporting
                                        showPopupMail(ctx, feedItem.getId(), "post", false);
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });

                        popup.show();
                        // end report
                        break;
                    case R.id.delete:
                        // The delete item also serves as unshare, and the branch is chosen by
                        // comparing its title with the unshare string, so it depends on the
                        // setTitle call made when the menu was built.
                        if(item.getTitle().equals(getString(R.string.unshare))){
                            AlertDialog.Builder alertUnsharePost = new AlertDialog.Builder(ctx)
            						.setTitle(R.string.unshare)
            						.setMessage(R.string.unshare_post_msg)
            						.setPositiveButton(R.string.unshare, new AlertDialog.OnClickListener() {
            							@Override
            							public void onClick(DialogInterface dialogInterface, int i) {
            								// remove old feed where has shared post
            								cookies().news().remove(feedItem, TAG);
            								// The profile cache is keyed by the recipient when
            								// positive, otherwise by the current user, e.g. a post
            								// with recipient 0 is removed from the user's own
            								// profile; all caches are cleared before the request
            								// is sent.
            								cookies().userProfile(feedItem.getRecipient_id() <= 0 ? data().getLongPreference("id") : feedItem.getRecipient_id())
            										.remove(feedItem, TAG);
            								// The single-item cache is dropped, and the group
            								// cache only for posts whose group id is positive.
            								cookies().feedItem(feedItem.getId()).remove();
            								if(feedItem.getGroupId() > 0) {
                                                cookies().postForGroup(feedItem.getGroupId()).remove(feedItem, TAG);
            								}

                                            //unshare POST
                                            RequestFactory.unsharePost().withParam()
                                                    .id(feedItem.getId())
                                                    .end().succeed(new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    // When the menu came from the detail screen, this
                                                    // activity is finished after the server confirms.
                                                    if (ctx instanceof FeedDetailScreenActivity) {
                                                        finish();
                                                    }
                                                }
                                            }).error(new SnackDisplayOrLogoutErrorListener(ctx)).send();
            							}
            						})
            						.setNegativeButton(R.string.cancel, null);
        		                    // The unshare request is sent only from the dialog's positive
        		                    // button.
        		                    alertUnsharePost.show();
                        }
                        else{
                            // Deletion mirrors the unshare path: the same cache removals, then the
                            // delete request instead of the unshare one.
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx)
                                    .setTitle(R.string.delete_post)
                                    .setMessage(R.string.delete_post_msg).setPositiveButton(R.string.delete_post,
                                            new AlertDialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // remove old feed
                                                    cookies().news().remove(feedItem, TAG);
                                                    cookies().userProfile(feedItem.getRecipient_id() <= 0 ? data().getLongPreference("id") : feedItem.getRecipient_id())
                                                            .remove(feedItem, TAG);
                                                    cookies().feedItem(feedItem.getId()).remove();
                                                    if (feedItem.getGroupId() > 0) {
                                                        cookies().postForGroup(feedItem.getGroupId()).remove(feedItem, TAG);
                                                    }

                                                    //delete POST
                                                    RequestFactory.deletePost().withParam()
                                                            .id(feedItem.getId())
                                                            .end().succeed(new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            if (ctx instanceof FeedDetailScreenActivity) {
                                                                finish();
                                                            }
                                                        }
                                                    }).error(new SnackDisplayOrLogoutErrorListener(ctx)).send();
                                                }
                                            }).setNegativeButton(R.string.cancel, null);
                            // The delete request is sent only from the dialog's positive button.
                            alert.show();
                        }
                        break;
                }
                // Every item, including ones with no case, is reported as handled.
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onUserLikeClick(Activity ctx, User currentUser) {
        // Opens the profile of the tapped user through the "currentUserId" extra.
        startActivitySliding(new Intent(ctx, ProfileNewActivity.class)
                .putExtra("currentUserId", currentUser.getId()));
    }

    @Override
    public void onGroupClick(Activity ctx, long groupId) {
        // goto group
        startActivitySliding(new Intent(ctx, RightPanelActivity.class)
                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP)
                .putExtra("key_id", groupId));
    }

    @Override
    public void onLikeListClick(Activity ctx, FeedItem feedItem) {
        // The likers list receives the post id under "postId", not the "key_id" used by the other
        // panels.
        startActivitySliding(new Intent(ctx, RightPanelActivity.class)
                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.LIKE_LIST)
                .putExtra("postId", feedItem.getId()));
    }

    @Override
    public void onExternalLinkClick(Activity ctx, FeedItem feeditem) {
        // A tap does nothing when the preview or its link is missing.
        if (feeditem.getLinkPreview() != null && feeditem.getLinkPreview().getLink() != null) {
            SessionData.getInstance(ctx).setCurrentUrl(feeditem.getLinkPreview().getLink());
            startActivitySliding(new Intent(ctx, WebViewActivity.class));
        }
    }

    @Override
    public void onExternalAdClick(Activity ctx, FeedItem item, int viewId) {
        // One WebView opens, on the last action with a non-empty link.
        if (item.getActions() != null && item.getActions().size() > 0) {
            // The loop keeps overwriting, so with actions whose links are "a", "" and "b" the link
            // is "b"; when all links are null or empty nothing opens.
            String link = null;
            for (Action s : item.getActions()) {
                if (s.getLink() != null && !"".equals(s.getLink())) {
                    link = s.getLink();
                }
            }
            if (link != null) {
                // The URL goes through data() here, and ctx is cast to BaseActivity, so the caller
                // must be one.
                data().setCurrentUrl(link);
                ((BaseActivity) ctx).startActivitySliding(new Intent(ctx, WebViewActivity.class));
            }
        }
    }

    @Override
    public void onReport(Activity ctx, long reportId, String reportType, String email, int nature) {
        RequestFactory.report()
                .withParam()
                .reportId(reportId)
                .reportType(reportType)
                .email(email)
                .nature(nature)
                .end()
                .succeed(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showSnack(response.optString("message"));
                    }
                })
                .error(new SnackDisplayOrLogoutErrorListener(this))
                .send();
    }

    @Override
    public void onFollowUser(Activity context, View view, final FeedItem item) {
        // check network
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
            return;
        }
        // Removing the background and click listener turns the button into an inert "following"
        // label, so it cannot be tapped again; the view must be a TextView for the casts below.
        view.setBackgroundResource(0);
        view.setOnClickListener(null);
        ((TextView) view).setTextColor(getResources().getColor(R.color.grey_welcome));
        ((TextView) view).setText(getString(R.string.following));
        //GA
        trackGA(getString(R.string.ga_user_relationships), getString(R.string.ga_follow), null);
        // NET
        item.setFollow_original_user(true);
        // The follow_original_user flag is set above either way, but the request is sent only when
        // the post has an original user, whom it follows rather than the sharer.
        if (item.getOriginalUser() != null) {
            TSUServerRequest.requestFollowOrUnfollow(item.getOriginalUser().getId(), this, "follow",
                    new Response.Listener<JSONObject>() {
                        // Success needs no action, and on error the label stays at "following".
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
        }
    }


    @Override
    public void onChangePrivacy(final Activity context, final View view, final FeedItem item) {
        // Only the post's own author gets the menu; for anyone else, or a null item or author, the
        // tap is ignored.
        if (item == null || item.getUser() == null || item.getUser().getId() != data().getLongPreference("id")) {
            return;
        }
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.popup_make_public, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.public_post:
                        // Visibility comes from the old privacy before the flip: privacy 1 hides
                        // the view and becomes 0, while privacy 0 shows it and becomes 1; the new
                        // value is then sent.
                        view.setVisibility(item.getPrivacy() == 0 ? View.VISIBLE : View.GONE);
                        item.setPrivacy(item.getPrivacy() > 0 ? 0 : 1);
                        TSUServerRequest.requestChangePrivacy(context, item.getId(), item.getPrivacy(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The response is used only to show any error it carries.
                                if (!Utils.showError(BaseActivityWithListener.this, response)) {
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Utils.showError(BaseActivityWithListener.this, error);
                                // The error is shown first, then a 401 logs out.
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    data().logout(BaseActivityWithListener.this);
                                }
                                error.printStackTrace();
                            }
                        });
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Asks for the owner's e-mail for an OTHER_INTELLECTUAL_PROPERTY report. The hint changes after
     * an invalid entry.
     */
    public void showPopupMail(final Activity context, final long id, final String type, boolean invalidEmail) {
        // The dialog is built on this activity while context is only handed to onReport; each
        // invalid entry opens a fresh dialog with a new empty field and the warning hint, until a
        // valid address or Cancel.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(invalidEmail ? getString(R.string.enter_valid_email) : getString(R.string.owner_email));
        input.setBackgroundResource(0);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.send_report), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Android's Patterns.EMAIL_ADDRESS check; an empty field fails it and reopens the
                // dialog.
                if (!Patterns.EMAIL_ADDRESS.matcher(input.getText().toString()).matches()) {
                    showPopupMail(context, id, type, true);
                }
                else {
                    // The report is sent with the typed address and reason
                    // OTHER_INTELLECTUAL_PROPERTY.
                    onReport(context, id, type, input.getText().toString(), ReportParam.OTHER_INTELLECTUAL_PROPERTY);
                }
            }

        });
        // Cancel sends nothing and the report is dropped.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    @Override
    public void finish() {
        // Every finish of this activity resets the "lastfeed" preference to 0, including the one
        // after a post is deleted or unshared from the detail screen.
        data().setPreference("lastfeed", Long.valueOf(0L));
        super.finish();
    }



}
