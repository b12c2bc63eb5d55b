/*
 * Handles every tap on a feed post row for any fragment that extends it, as the NewPostListener
 * callbacks: media, likes, comments, shares, the more menu, reports, privacy, follow, links and ad
 * actions. Navigation handlers often save the FeedItem into the cookies() cache under its post id
 * and then open another screen with startActivitySliding. Like, share, privacy and follow change
 * the item and its views at once, then send the server request; a 401 error response in those
 * handlers logs the user out. Delete and unshare remove the post from the local caches first and
 * send the request afterwards. Two empty hooks, loadInterstitialShare and
 * showInterstitialAfterShare, run around a share on tsu so subclasses can add behaviour there.
 */
package com.fennera.tsu.fragments;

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
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BaseActivityWithListener;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.WebViewActivity;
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

public class BaseFragmentWithListener extends BaseFragment implements NewPostListener {

	/**
	 * Passed as the second argument of every cache save, update and remove call in this class.
	 */
	private final static String TAG = "BaseFragmentWithListener";

	@Override
	public void onImageClick(final Activity ctx, final View v, FeedItem item) {

		// A YouTube id wins over everything else; the literal text "null" counts as no id, just
		// like a real null.
		if (item.getYoutube_id() != null && !("null").equals(item.getYoutube_id())) {

			Utils.watchYoutubeVideo(ctx, item.getYoutube_id());
			return;
		} else if (item.getHas_link() && item.getLinkPreview() != null && item.getLinkPreview().getLink() != null) {

			// The URL travels through SessionData, not as an intent extra, so WebViewActivity is
			// started with no extras.
			SessionData.getInstance(ctx).setCurrentUrl(item.getLinkPreview().getLink());
			startActivitySliding(new Intent(ctx, WebViewActivity.class));

			return;
		}

		// With no video and no usable link preview, the post opens in the fullscreen picture
		// screen, keyed by post id.
		Intent imageFullscreen = new Intent(ctx, PictureDetailsActivity.class).putExtra(PictureDetailsActivity.KEY_POST_ID, item.getId());

		// Only a ProfileNewActivity host adds the from-profile flag; other hosts leave it unset.
		if (ctx instanceof ProfileNewActivity) {
			imageFullscreen.putExtra(FeedDetailScreenActivity.KEY_FROM_PROFILE, true);
		}
		// The item is cached under its id before the screen starts.
		cookies().feedItem(item.getId()).save(item, TAG);
		// The detail screen is started for a result with request code TAG_LIKE.
		startActivityForResult(imageFullscreen, BaseActivityWithListener.TAG_LIKE);

	}


	@Override
	public void onLikeClick(final Activity ctx, ImageView button, TextView textView, final FeedItem item) {

		if (getActivity() != null && isAdded()) {

			if (!TSUServerRequest.checkForConnection(getActivity())) {

				showSnack(getString(R.string.no_internet));

			} else {

				// send action to GA

				trackGA(getString(R.string.ga_engagement), item.getHas_liked() ? getString(R.string.ga_unlike) : getString(R.string.ga_like), getString(R.string.ga_post));

				// The path depends on the state before the toggle below; for example, post 42 not
				// yet liked gives "posts/like/42?access_token=<token>", and if already liked gives
				// "posts/unlike/42?access_token=<token>".
				String url = "posts/" + (item.getHas_liked() ? ("unlike/" + item.getId() + "?access_token=" + data().getPreference("auth_token")) : ("like/" + item.getId() + "?access_token=" + data().getPreference("auth_token")));

				// The ad id is added only when liking, never when unliking, and only for a
				// positive id; ad 7 on post 42 gives "...like/42?access_token=<token>&aid=7".
				if (!item.getHas_liked() && item.getAd_id() > 0)
					url += "&aid=" + item.getAd_id();

				// update UI
				if (getActivity() != null && isAdded()) {

					// The flag is flipped first because the icon and count lines read the new
					// state: not liked with 3 likes becomes liked with 4 likes.
					item.setHas_liked(!item.getHas_liked());
					button.setImageResource(item.getHas_liked() ? R.drawable.unlike : R.drawable.like);
					item.setLike_count(item.getHas_liked() ? item.getLike_count() + 1 : item.getLike_count() - 1);

					if (textView != null && item != null) {
						// A count of zero or less hides the label instead of showing "0".
						textView.setVisibility(item.getLike_count() <= 0 ? View.INVISIBLE : View.VISIBLE);
						textView.setText("" + item.getLike_count());
					}
					// The news and author profile caches change only if they already hold this
					// post, while the item cache is always written.
					cookies().news().updateIfExists(item, TAG);
					cookies().userProfile(item.getUser_id()).updateIfExists(item, TAG);
					cookies().feedItem(item.getId()).save(item, TAG);
				}

				// The UI change above is done before the request; the success listener does
				// nothing and the error listener does not restore the old like state or count.
				TSUServerRequest.requestlikeorunlike(ctx, url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (getActivity() != null && isAdded()) {

							// A 401 status is taken as an expired token and logs out; other errors
							// are only printed.
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

								// token expired
								data().logout(getActivity());

							}
							error.printStackTrace();
						}

					}
				});

			}
		}
	}

	@Override
	public void onCommentClick(final Activity ctx, final FeedItem item) {
		// When comments are disabled the tap does nothing at all.
		if (!item.getDisable_comments()) {
			// The post id is passed as a String extra here, unlike the long used for the picture
			// screen.
			Intent commentsIntent = new Intent(ctx, FeedDetailScreenActivity.class).putExtra(FeedDetailScreenActivity.KEY_POST_ID, item.getId() + "");

			if (ctx instanceof ProfileNewActivity) {
				commentsIntent.putExtra(FeedDetailScreenActivity.KEY_FROM_PROFILE, true);
			}
			cookies().feedItem(item.getId()).save(item, TAG);
			startActivitySliding(commentsIntent);
		}
	}


	@Override
	public void onShareClick(final Activity ctx, final View v, final TextView textView, final FeedItem feedItem) {

		if (getActivity() != null && isAdded()) {

			// The share menu appears only for a post by another user that this user has not shared
			// yet; own posts, already-shared posts and a null item or author all go to the plain
			// share in the else branch.
			if (feedItem != null && feedItem.getUser() != null && feedItem.getUser().getId() != data().getLongPreference("id") && !feedItem.getHas_shared()) {

				PopupMenu popup = new PopupMenu(ctx, v);

				popup.getMenuInflater().inflate(R.menu.popup_share, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						switch (item.getItemId()) {

							case R.id.share_via:

								trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_via), null);
								Utils.shareItem(ctx, feedItem);

								break;

							case R.id.share_tsu:

								// The interstitial hook runs before the share request is sent.
								loadInterstitialShare();

								trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_tsu), null);
								trackGA(getString(R.string.ga_engagement), getString(R.string.ga_share), getString(R.string.ga_post));

								((ImageView) v).setImageResource(!feedItem.getHas_shared() ? R.drawable.unshare : R.drawable.share);
								// The icon above is picked from the state before the flip; as this
								// menu only appears while has_shared is false, the icon becomes
								// unshare, the count rises by one and has_shared becomes true.
								feedItem.setShare_count(feedItem.getShare_count()+1);
								feedItem.setHas_shared(!feedItem.getHas_shared());

								if (textView != null && item != null) {
									textView.setVisibility(feedItem.getShare_count() <= 0 ? View.INVISIBLE : View.VISIBLE);
									textView.setText("" + feedItem.getShare_count());
								}

								// The share is sent after the local update, and a failed request
								// leaves the raised count and flag in place.
								TSUServerRequest.requestSharePost(ctx, feedItem, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {

										// display ad if needed
										showInterstitialAfterShare();

										// The interstitial hook above runs even when the fragment
										// is detached; only the message is guarded.
										if (getActivity() != null && isAdded()) {

											// The confirmation snack shows only when
											// Utils.showError returns false for this response.
											if (!Utils.showError(getActivity(), response))
												showSnack(getString(R.string.shared_on_your_feed));

										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {

										if (getActivity() != null && isAdded()) {

											// Show erros from server
											Utils.showError(getActivity(), error);

											// As with likes, a 401 response ends the session after
											// the server error is displayed.
											if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
												data().logout(getActivity());
											}
											error.printStackTrace();
										}
									}
								});

								break;

						}

						// Returning true marks the click as handled, including for items not
						// matched by the switch.
						return true;
					}

				});

				popup.show(); // showing popup menu

			} else {

				// Own, already-shared or incomplete posts are shared straight through the system
				// share path.
				trackGA(getString(R.string.ga_virality), getString(R.string.ga_share_via), null);
				Utils.shareItem(ctx, feedItem);

			}
		}
	}

	/**
	 * Called when the user shares a post on tsu; subclasses may load an interstitial here
	 */
	public void loadInterstitialShare() {
	}


	@Override
	public void onMoreClick(final BaseActivity ctx, final View v, final FeedItem feedItem) {

		PopupMenu popup = new PopupMenu(ctx, v);
		popup.getMenuInflater().inflate(R.menu.popup_more, popup.getMenu());

		final MenuItem delete = popup.getMenu().findItem(R.id.delete);
		final MenuItem edit = popup.getMenu().findItem(R.id.edit);
		final MenuItem report = popup.getMenu().findItem(R.id.report);

		// Iterables.find with a null default yields the user's membership in the post's group, or
		// null when none matches.
		Membership groupMembership = Iterables.find(cookies().userMemberships().retrieve(), new Predicate<Membership>() {
			public boolean apply(Membership membership) {
				return membership.getGroup().getId() == feedItem.getGroupId();
			}
		}, null);

		// Check if the current user is author of the post or a recipient
		final long currentUserId = data().getLongPreference("id");
		// Ownership compares the author id with the stored "id" preference.
		final boolean isContentOwnedByCurrentUser = feedItem.getUser().getId() == currentUserId;
		// The recipient must be positive, so a post with no recipient never matches the current
		// user.
		final boolean isContentHasForRecipientTheCurrentUser = feedItem.getRecipient_id() > 0 && feedItem.getRecipient_id() == currentUserId;
		// A post counts as shared content whenever it carries an original user.
		final boolean isContentIsASharedContent = feedItem.getOriginalUser() != null;
		// Admin rights come only from a membership whose role is exactly "admin".
		final boolean isUserAdminOfTheGroup = groupMembership != null && "admin".equals(groupMembership.getRole());

		// Do not dispaly delete action ifthe current user is not a reciepient or an author of the post or is not an admin of the group
		delete.setVisible(isContentOwnedByCurrentUser || isContentHasForRecipientTheCurrentUser || isUserAdminOfTheGroup);

		// Change the delete to unshare
		if (isContentIsASharedContent && isContentOwnedByCurrentUser) {
			// This title is what the delete handler later compares with the unshare string to pick
			// unshare over delete, so the two must stay in step.
			delete.setTitle(getString(R.string.unshare));

		} else if ("true".equals(data().getPreference("sheriff"))) {
			// A "true" sheriff preference forces delete into view, but only when the unshare title
			// was not applied.
			delete.setVisible(true);
		}

		// hide report for the author of the post, show edit only for the author's own non-shared posts
		report.setVisible(!isContentOwnedByCurrentUser);
		// Edit shows only for the user's own posts that are not shares.
		edit.setVisible(isContentOwnedByCurrentUser && !isContentIsASharedContent);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {

					case R.id.edit:

						// The post is cached before the edit screen opens with its id as key_id.
						cookies().feedItem(feedItem.getId()).save(feedItem, TAG);
						startActivitySliding(new Intent(ctx, RightPanelActivity.class)
								.putExtra("type",RightPanelActivity.TYPE_SREEN_SIMPLE.EDIT_POST)
								.putExtra("key_id", feedItem.getId()));
						break;

					case R.id.report:

						// The report reasons open as a second popup anchored on the same view.
						PopupMenu popup = new PopupMenu(getActivity(), v);
						popup.getMenuInflater().inflate(R.menu.popup_report, popup.getMenu());

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							public boolean onMenuItemClick(MenuItem item) {

								switch (item.getItemId()) {

									case R.id.report1:
										// Each of report1 to report8 sends its own number as
										// nature, with type "post" and no e-mail.
										onReport(ctx,feedItem.getId(),"post",null,1);
										break;

									case R.id.report2:
										onReport(ctx,feedItem.getId(),"post",null,2);
										break;

									case R.id.report3:
										onReport(ctx,feedItem.getId(),"post",null,3);
										break;

									case R.id.report4:
										onReport(ctx,feedItem.getId(),"post",null,4);
										break;

									case R.id.report5:
										onReport(ctx,feedItem.getId(),"post",null,5);
										break;

									case R.id.report6:
										onReport(ctx,feedItem.getId(),"post",null,6);
										break;

									case R.id.report7:
										onReport(ctx,feedItem.getId(),"post",null,7);
										break;

									case R.id.report8:
										onReport(ctx,feedItem.getId(),"post",null,8);
										break;

									case R.id.report11:

										// This reason needs the owner's e-mail, so it goes through
										// the e-mail dialog, which then reports with nature
										// OTHER_INTELLECTUAL_PROPERTY.
										showPopupMail(ctx, feedItem.getId(), false);

										break;

								}
								return true;
							}
						});

						popup.show();
						break;

					case R.id.delete:

						// Unshare versus delete is chosen by comparing the item title, set when
						// the menu was built.
						if (item.getTitle().equals(getString(R.string.unshare))) {

							new AlertDialog.Builder(ctx)
									.setTitle(R.string.unshare)
									.setMessage(R.string.unshare_post_msg)
									.setPositiveButton(R.string.unshare, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

											// The profile cache is the recipient's, or the current
											// user's when the recipient id is zero or less; for
											// example, recipient 0 clears the post from the user's
											// own profile.
											cookies().news().remove(feedItem, TAG);
											cookies().userProfile(feedItem.getRecipient_id() <= 0 ? data().getLongPreference("id") : feedItem.getRecipient_id()).remove(feedItem, TAG);
											cookies().feedItem(feedItem.getId()).remove();
											// Group posts are also removed from that group's
											// cache; a group id of zero or less skips this.
											if(feedItem.getGroupId()>0) {
												cookies().postForGroup(feedItem.getGroupId()).remove(feedItem,TAG);
											}
											// The request is sent only after the local caches are
											// cleared, and errors go to a listener that shows a
											// snack or logs out, tied to this fragment.
											RequestFactory.unsharePost().withParam()
													.id(feedItem.getId())
													.end()
													.errorAndAttached(BaseFragmentWithListener.this, new SnackDisplayOrLogoutErrorListener(ctx))
													.send();
										}

									}).setNegativeButton(R.string.cancel, null).show();

						} else {

							new AlertDialog.Builder(ctx)
									.setTitle(R.string.delete_post)
									.setMessage(R.string.delete_post_msg)
									.setPositiveButton(R.string.delete_post, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

											// Delete clears the same four caches as unshare before
											// calling the delete request.
											cookies().news().remove(feedItem, TAG);
											cookies().userProfile(feedItem.getRecipient_id() <= 0 ? data().getLongPreference("id") : feedItem.getRecipient_id()).remove(feedItem, TAG);
											cookies().feedItem(feedItem.getId()).remove();
											if(feedItem.getGroupId()>0) {
												cookies().postForGroup(feedItem.getGroupId()).remove(feedItem,TAG);
											}
											RequestFactory.deletePost().withParam()
													.id(feedItem.getId())
													.end()
													.errorAndAttached(BaseFragmentWithListener.this, new SnackDisplayOrLogoutErrorListener(ctx))
													.send();
										}

									}).setNegativeButton(R.string.cancel, null).show();
						}

						break;
				}

				return true;
			}
		});

		popup.show();
	}


	@Override
	public void onUserLikeClick(Activity ctx, final User user) {

		// The profile screen receives the liker's id under the "currentUserId" extra.
		startActivitySliding(new Intent(ctx, ProfileNewActivity.class).putExtra("currentUserId", user.getId()));
	}

	@Override
	public void onGroupClick(Activity ctx, long groupId) {
		startActivitySliding(new Intent(ctx, RightPanelActivity.class)
				.putExtra("type",RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP)
				.putExtra("key_id", groupId));

	}

	@Override
	public void onLikeListClick(final Activity ctx, final FeedItem item) {

		// The like list reads the post id under "postId", not under the "key_id" key used by the
		// group and edit screens.
		startActivitySliding(new Intent(ctx, RightPanelActivity.class)
				.putExtra("type",RightPanelActivity.TYPE_SREEN_SIMPLE.LIKE_LIST)
				.putExtra("postId", item.getId()));

	}

	@Override
	public void onExternalLinkClick(final Activity ctx, final FeedItem item) {

		// Unlike onImageClick, this path does not check has_link, only that a preview link exists.
		if(item.getLinkPreview()!=null && item.getLinkPreview().getLink()!=null) {

			SessionData.getInstance(ctx).setCurrentUrl(item.getLinkPreview().getLink());
			startActivitySliding(new Intent(ctx, WebViewActivity.class));

		}
	}

	@Override
	public void onExternalAdClick(Activity ctx, FeedItem item, int viewId) {


			// One web view opens, on the last action with a non-empty link.
			if (item.getActions() != null && item.getActions().size() > 0) {
				// Each action overwrites the link, so the last non-empty one wins; actions with
				// links "", "x" and null give "x".
				String link = null;
				for (Action s : item.getActions()) {
					if (s.getLink() != null) {
						if (!"".equals(s.getLink())) {
							link = s.getLink();
						}
					}
				}
				if (link != null) {

					// The cast needs ctx to be a BaseActivity, or a ClassCastException is thrown.
					data().setCurrentUrl(link);
					((BaseActivity) ctx).startActivitySliding(new Intent(ctx, WebViewActivity.class));
				}

		}
	}

	@Override
	public void onReport(final Activity ctx, final long reportId, final String reportType, final String email, int nature) {


		// Nothing is sent while the fragment is detached.
		if (getActivity() != null && isAdded()) {

			// The e-mail is null for every reason except the one filled in through showPopupMail.
			RequestFactory.report().withParam()
					.reportId(reportId)
					.reportType(reportType)
					.email(email)
					.nature(nature)
					.end().succeedAndAttached(BaseFragmentWithListener.this, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					// The snack confirms the report only after the server answers with success.
					showSnack(getString(R.string.post_reported));

				}
			}).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
			.send();
		}
	}

	@Override
	public void onChangePrivacy(final Activity context, final View view, final FeedItem item) {

		// Only the author of the post gets the privacy menu; for anyone else the tap does nothing.
		if (item != null && item.getUser() != null && item.getUser().getId() == data().getLongPreference("id")) {

			PopupMenu popup = new PopupMenu(context, view);

			popup.getMenuInflater().inflate(R.menu.popup_make_public, popup.getMenu());

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				public boolean onMenuItemClick(final MenuItem menuItem) {

					switch (menuItem.getItemId()) {

						case R.id.public_post:

							// Visibility uses the value before the flip: privacy 0 shows the view
							// and becomes 1, while any positive value such as 2 hides it and
							// becomes 0.
							view.setVisibility(item.getPrivacy() == 0 ? View.VISIBLE : View.GONE);
							item.setPrivacy(item.getPrivacy() > 0 ? 0 : 1);

							// The request carries the new privacy value set on the line above.
							TSUServerRequest.requestChangePrivacy(context, item.getId(), item.getPrivacy(), new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {

									// Utils.showError is called only so it shows any error in the
									// response; the branch body is empty.
									if (!Utils.showError(getActivity(), response)) {
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

									// show error from server
									Utils.showError(getActivity(), error);

									// A 401 here also logs out, after the server error is shown.
									if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
										data().logout(getActivity());
									}

									error.printStackTrace();
								}
							});

							break;
					}

					return true;
				}
			});

			popup.show(); // showing popup menu
		}
	}

	@Override
	public void onFollowUser(final Activity context, final View view, final FeedItem item) {

		// Offline, only a snack is shown and the view stays unchanged.
		if (!TSUServerRequest.checkForConnection(getActivity())) {

			showSnack(getString(R.string.no_internet));

		} else {

			// Clearing the background and the click listener stops a second tap from sending
			// another follow.
			view.setBackgroundResource(0);
			view.setOnClickListener(null);
			((TextView) view).setTextColor(getResources().getColor(R.color.grey_welcome));
			((TextView) view).setText(getString(R.string.following));

			trackGA(getString(R.string.ga_user_relationships), getString(R.string.ga_follow), null);
			// The follow flag is set even when there is no original user, though the request is
			// sent only when one exists.
			item.setFollow_original_user(true);
			if (item.getOriginalUser() != null) {
				TSUServerRequest.requestFollowOrUnfollow(item.getOriginalUser().getId(), getActivity(), "follow", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {


					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Follow errors are only printed; the button keeps its "following" look.
						error.printStackTrace();
					}
				});
			}
		}
	}

	/**
	 * Show popup asking for the post owner's e-mail address and send the report with it
	 */
	public void showPopupMail(final Activity context, final long id, boolean isMailInvalid) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		final EditText input = new EditText(getActivity());
		// The field asks the keyboard for e-mail style input.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// After an invalid entry the hint asks for a valid address instead of the owner's e-mail.
		input.setHint(isMailInvalid ? getString(R.string.enter_valid_email) : getString(R.string.owner_email));
		input.setBackgroundResource(0);
		alert.setView(input);

		alert.setPositiveButton(getString(R.string.send_report), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// An address that fails Patterns.EMAIL_ADDRESS opens a fresh dialog with the
				// invalid hint, so this repeats until a valid address or cancel.
				if (!Patterns.EMAIL_ADDRESS.matcher(input.getText().toString()).matches()) {

					showPopupMail(context, id, true);
				} else {
					// A valid address is sent as the report e-mail with nature
					// OTHER_INTELLECTUAL_PROPERTY.
					onReport(context,id,"post",input.getText().toString(),ReportParam.OTHER_INTELLECTUAL_PROPERTY);
				}
			}

		});

		// Cancel only closes the dialog and sends nothing.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Called after a successful share before any attached check, so an override has to cope with a
	 * detached fragment.
	 */
	public void showInterstitialAfterShare() {
	}
}
