/*
 * Fills a RecyclerView with feed posts from a list the caller supplies, one item_feed_new row per
 * post, under the header handling of HeaderRecyclerViewAdapter. Each bind first resets the
 * recycled ViewHolderFeed. It then sets the creator header, the share or action indication, the
 * media, the text, the follow button and the action bar from the FeedItem, in an order where later
 * steps overwrite earlier visibility choices. Taps go either to small inline listeners or to an
 * OnItemClicked built for that bind, which switches on the tapped view's id and hands the item to
 * the NewPostListener. External ads skip the normal action bar and fire their beacon requests
 * instead.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.animator.PhotographicPrintAnimator;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.ExpandableLinkTextView;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.ResizableImageView;
import com.fennera.tsu.views.ResizableImageViewGif;
import com.fennera.tsu.views.adapter.listener.NewPostListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.List;

public class PostListAdapter extends HeaderRecyclerViewAdapter {
  /**
   * This is the caller's list itself, not a copy. getBasicItemCount and every bind read it
   * directly, so entries the caller adds or removes show up once the adapter is notified.
   */
  private final List<FeedItem> feedsList;
  private final BaseActivity activity;
  private final NewPostListener listener;
  /**
   * Two thirds of the screen width in pixels, worked out once in the constructor and used as the
   * square size of GIF posts.
   */
  private final int twoThird;
  /**
   * Reassigned on every bind to a new OnItemClicked for that row's item. Each view keeps the
   * instance it was given, so a later bind of another row does not change which item an earlier
   * row's views report.
   */
  private OnItemClicked clickListener;

  public PostListAdapter(BaseActivity activity, List<FeedItem> feeds, NewPostListener listener) {
    this.activity = activity;
    feedsList = feeds;
    this.listener = listener;

    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point displaysize = new Point();
    display.getSize(displaysize);

    // Integer division truncates. A 1080-pixel-wide display gives 2160 / 3 = 720, and a 1081-pixel
    // one gives 2162 / 3, which is also 720.
    twoThird = (displaysize.x * 2) / 3;
  }

  @Override
  public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup viewGroup, int i) {
    View itemView =
        LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_feed_new, null);

    // The ViewHolderFeed constructor attaches all of the row's views before the holder is
    // returned.
    return new ViewHolderFeed(itemView);
  }

  @Override
  public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
    // The cast holds because getBasicItemType returns 0 for every position, so every basic row
    // comes from onCreateBasicItemViewHolder.
    final ViewHolderFeed holder = (ViewHolderFeed) viewHolder;
    final Context context = holder.itemView.getContext();
    final FeedItem currentItem = feedsList.get(position);
    clickListener = new OnItemClicked(currentItem);


    //SETUP
    Jaqen.with(context).cancelLoad(holder.feedImage);
    // Holders are recycled. Together with the call above, this cancels loads started for the
    // holder's previous item on the feed, GIF and profile image views before any new load targets
    // them.
    Jaqen.with(context).cancelLoad(holder.imageGif);
    Jaqen.with(context).cancelLoad(holder.userImage);

    // The play button starts hidden and the camera badge shown. Only the video-or-link media
    // branch below changes them.
    holder.playButtonYoutube.setVisibility(View.GONE);
    holder.cameraHolder.setVisibility(View.VISIBLE);

    // A null entry gets only the reset above. All other views keep the state left by the holder's
    // previous bind.
    if (currentItem != null) {
      //Setup CREATOR of post
      if (currentItem.getUser() != null) {
        holder.userImage.setVisibility(View.VISIBLE);
        holder.feedUser.setVisibility(View.VISIBLE);
        holder.privacy_status.setVisibility(View.VISIBLE);
        holder.displayDate.setVisibility(View.VISIBLE);
        holder.location.setVisibility(View.VISIBLE);
        String responseTime = Utils.getTimeAgo(currentItem.getTimestamp(), context);
        // Sponsored posts show the sponsored label in place of the relative time, but still get
        // the location separator appended below.
        if (currentItem.getIs_sponsored()) {
          responseTime = context.getString(R.string.sponsored);
        }
        Utils.setImageUser(context, holder.userImage, currentItem.getUser().getVerified_status(),
            currentItem.getUser().getProfile_picture_url(), false, 0);
        holder.feedUser.setText(currentItem.getUser().getFull_name());
        holder.userImage.setVisibility(View.VISIBLE);
        holder.feedUser.setVisibility(View.VISIBLE);
        holder.displayDate.setVisibility(View.VISIBLE);

        // The literal text "null" counts as no location name, the same rule the content and title
        // checks use further down.
        if (currentItem.getLocation()!=null && !"null".equals(currentItem.getLocation().getLocation_name())) {
          // The separator is added only when a location is shown, so a post without one shows the
          // bare time text.
          responseTime += " - ";
          holder.location.setText(currentItem.getLocation().getLocation_name());
          holder.location.setVisibility(View.VISIBLE);
          holder.location.setOnClickListener(clickListener);
        } else {
          holder.location.setVisibility(View.GONE);
        }
        holder.displayDate.setText(responseTime);
        // A count of zero or less hides the number with INVISIBLE rather than GONE, which keeps
        // its space in the row. It also drops the click listener, so an empty count cannot open
        // the like list.
        if (currentItem.getLike_count() > 0) {  //LIKE COUNT
          holder.like_count.setVisibility(View.VISIBLE);
          holder.like_count.setText(Utils.coolFormat(currentItem.getLike_count(), 0));
          holder.like_count.setOnClickListener(clickListener);
        } else {
          holder.like_count.setOnClickListener(null);
          holder.like_count.setText("");
          holder.like_count.setVisibility(View.INVISIBLE);
        }

        // Disabled comments hide both the button and the count, whatever the count is. When
        // comments are enabled, a zero count keeps the button and leaves the count blank and
        // INVISIBLE.
        if (currentItem.getComment_count() > 0) {  //COMMENT
          if(currentItem.getDisable_comments()){
            holder.commmentButton.setVisibility(View.GONE);
            holder.comment_count.setVisibility(View.GONE);
          }else {
            holder.commmentButton.setVisibility(View.VISIBLE);
            holder.comment_count.setVisibility(View.VISIBLE);
          }
          holder.comment_count.setText(Utils.coolFormat(currentItem.getComment_count(), 0));
          holder.comment_count.setOnClickListener(clickListener);
        } else {
          if(currentItem.getDisable_comments()){
            holder.commmentButton.setVisibility(View.GONE);
            holder.comment_count.setVisibility(View.GONE);
          }else {
            holder.commmentButton.setVisibility(View.VISIBLE);
            holder.comment_count.setVisibility(View.INVISIBLE);
          }
          holder.comment_count.setText("");
          holder.comment_count.setOnClickListener(null);
        }
        // Posts with a recipient never show a share count, even when the count is above zero.
        if (currentItem.getShare_count() > 0 && currentItem.getRecipient() == null) {  //SHARE COUNT
          holder.share_count.setVisibility(View.VISIBLE);
          holder.share_count.setText(Utils.coolFormat(currentItem.getShare_count(), 0));
        } else {
          holder.share_count.setText("");
          holder.share_count.setVisibility(View.INVISIBLE);
        }
        // Privacy 0 hides the privacy icon. Any other value shows it, and a tap on it reaches
        // onChangePrivacy through clickListener.
        holder.privacy_status.setVisibility(
            currentItem.getPrivacy() == 0 ? View.GONE : View.VISIBLE);
        holder.privacy_status.setOnClickListener(clickListener);
      } else {
        // Without a creator the whole header line is hidden, and the like, comment and share
        // counts are not touched in this block.
        holder.userImage.setVisibility(View.GONE);
        holder.feedUser.setVisibility(View.GONE);
        holder.privacy_status.setVisibility(View.GONE);
        holder.displayDate.setVisibility(View.GONE);
        holder.location.setVisibility(View.GONE);
      }
      // These resets run for every item, so the views that only the reshare branch turns on start
      // hidden again, and the badge returns to the camera icon.
      holder.feedImage.setBackgroundColor(Color.TRANSPARENT);
      holder.feedUserOriginal.setVisibility(View.GONE);
      holder.feedUserIndicationOriginal.setVisibility(View.GONE);
      holder.divider_original.setVisibility(View.GONE);
      holder.displayDateOriginal.setVisibility(View.GONE);
      holder.imageGif.setVisibility(View.GONE);
      holder.cameraHolder.setImageResource(R.drawable.camera_icon_pale);

      //IMAGE INDICATION
      if (currentItem.getOriginalUser() != null) {
        holder.feedUserIndication.setVisibility(View.GONE);
        holder.feedUserRecipient.setVisibility(View.GONE);
        holder.displayDateOriginal.setVisibility(View.VISIBLE);
        holder.feedUserOriginal.setVisibility(View.VISIBLE);
        holder.feedUserIndicationOriginal.setVisibility(View.VISIBLE);
        holder.divider_original.setVisibility(View.VISIBLE);
        holder.feedUserIndicationOriginal.setText(context.getString(R.string.has_shared_post));
        // In a reshare the main header shows the original author's picture and name, and the
        // original timestamp when one exists. The sharer moves to feedUserOriginal together with
        // the item's own timestamp.
        Utils.setImageUser(context, holder.userImage, currentItem.getOriginalUser().getVerified_status(),
            currentItem.getOriginalUser().getProfile_picture_url(), false, 0);

        // With an original timestamp of zero or less, displayDate keeps the text set in the
        // creator block.
        if (currentItem.getOriginal_timestamp() > 0) {
          holder.displayDate.setText(Utils.getTimeAgo(currentItem.getOriginal_timestamp(), context));
        }
        holder.feedUser.setText(currentItem.getOriginalUser().getFull_name());
        // For non-ad items these two listeners are replaced further down by clickListener, which
        // also sends feedUser and userImage taps to the original user, so the outcome is the same.
        // For external ads these listeners remain.
        holder.feedUser.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            listener.onUserLikeClick(activity, currentItem.getOriginalUser());
          }
        });

        holder.userImage.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View arg0) {
            listener.onUserLikeClick(activity, currentItem.getOriginalUser());
          }
        });
        holder.displayDateOriginal.setText(Utils.getTimeAgo(currentItem.getTimestamp(), context));
        // A missing user leaves the sharer's name empty, as in the creator block above.
        holder.feedUserOriginal.setText(currentItem.getUser() != null ? currentItem.getUser().getFull_name() : "");
        // clickListener maps a tap on this view to the sharing user, item.getUser().
        holder.feedUserOriginal.setOnClickListener(clickListener);
      } else if (currentItem.getAction() == 1) {
        holder.feedUserRecipient.setVisibility(View.GONE);
        holder.feedUserIndication.setVisibility(View.VISIBLE);
        holder.feedUserIndication.setText(context.getString(R.string.has_a_new_profile_picture));
      } else if (currentItem.getAction() == 2) {
        holder.feedUserRecipient.setVisibility(View.GONE);
        holder.feedUserIndication.setVisibility(View.VISIBLE);
        holder.feedUserIndication.setText(context.getString(R.string.has_a_new_cover_picture));
      } else if (currentItem.getAction() == 3) {
        holder.feedUserRecipient.setVisibility(View.GONE);
        holder.feedUserIndication.setVisibility(View.VISIBLE);
        holder.feedUserIndication.setText(context.getString(R.string.donated));
      } else if (currentItem.getRecipient() != null) {
        holder.feedUserRecipient.setVisibility(View.VISIBLE);
        holder.feedUserIndication.setVisibility(View.VISIBLE);
        holder.feedUserRecipient.setText(currentItem.getRecipient().getFull_name());
        holder.feedUserIndication.setText(">");
        holder.feedUserRecipient.setOnClickListener(clickListener);
      } else {
        holder.feedUserIndication.setVisibility(View.GONE);
        holder.feedUserRecipient.setVisibility(View.GONE);
      }

      //PICTURE
      if (currentItem.getHas_picture() && currentItem.getHas_link()) {
        holder.feedImageLayout.setVisibility(View.VISIBLE);
        holder.feedImage.setVisibility(View.VISIBLE);
        holder.feedVideoDesc.setVisibility(View.VISIBLE);

        // The "0" prefix turns an empty dimension into 0 instead of throwing. For example, ""
        // becomes "0", which is 0, and "480" becomes "0480", which is 480. A null field becomes
        // "0null", and stripping "null" leaves "0", which is 0.
        int height = Integer.valueOf(("0" + currentItem.getPicture_height()).replace("null", ""));
        int width = Integer.valueOf(("0" + currentItem.getPicture_width()).replace("null", ""));
        holder.feedImage.setFixedHeight(height);
        holder.feedImage.setFixedWidth(width);

        // A zero dimension leaves the fixed size at 0 and skips the load entirely.
        if (context != null && height > 0 && width > 0) {
          // The original-media URL is used unless the settings_hq preference is exactly the text
          // "false", so a missing preference also picks getMediaOriginalUrl. maxSize receives the
          // post's own width and height.
          Jaqen.with(context).load(!"false".equals(SessionData.getInstance(context).getPreference("settings_hq")) ? currentItem.getMediaOriginalUrl() : currentItem.getPicture_url()).maxSize(width,height).doWhenImageFirstFetch(new Runnable() {
            @Override
            public void run() {
              new PhotographicPrintAnimator(holder.feedImage).start(500);
            }
          }).into(holder.feedImage);
        }
        holder.feedImage.setOnClickListener(clickListener);
        Utils.setSubTitle(holder.feedVideoDesc, currentItem.getLinkPreview());
        holder.feedVideoDesc.setOnClickListener(clickListener);
      } else if (currentItem.getHas_video() || currentItem.getHas_link()) {
        holder.feedImageLayout.setVisibility(View.VISIBLE);
        holder.feedImage.setVisibility(View.VISIBLE);
        holder.feedVideoDesc.setVisibility(View.VISIBLE);

        Utils.setSubTitle(holder.feedVideoDesc, currentItem.getLinkPreview());
        // Only videos show the play button and hide the camera badge. A link without a video keeps
        // the badge that the reset at the top made visible.
        holder.playButtonYoutube.setVisibility(
            currentItem.getHas_video() ? View.VISIBLE : View.GONE);

        if(currentItem.getHas_video()){
          holder.cameraHolder.setVisibility(View.GONE);
        }

          // Without a non-empty preview image path, the whole media frame is hidden.
          if (currentItem.getLinkPreview() != null
              && currentItem.getLinkPreview().getLink_image_path() != null
              && !"".equals(currentItem.getLinkPreview().getLink_image_path())) {
              // An empty dimension becomes "0", which parses to 0 and skips the load below. For
              // example, "300" becomes "0300", which is 300.
              int height = Integer.valueOf("0" + currentItem.getLinkPreview().getLink_image_height());
              int width = Integer.valueOf("0" + currentItem.getLinkPreview().getLink_image_width());
              holder.feedImage.setFixedHeight(height);
              holder.feedImage.setFixedWidth(width);

              if (height > 0 && width > 0 && context != null) {
                Jaqen.with(context).load(currentItem.getLinkPreview().getLink_image_path())
                    .maxSize(width,height)
                    .doWhenImageFirstFetch(new Runnable() {
                      @Override
                      public void run() {
                        new PhotographicPrintAnimator(holder.feedImage).start(500);
                      }
                    }).into(holder.feedImage);
              }
          } else {
            holder.feedImageLayout.setVisibility(View.GONE);
          }
        holder.feedImage.setOnClickListener(clickListener);
        holder.feedVideoDesc.setOnClickListener(clickListener);

      } else if (currentItem.getHas_picture() && currentItem.getPicture_height() != null
          && currentItem.getPicture_width() != null) {

        // Both dimensions are non-null in this branch, and "null" is stripped from the raw value
        // before the prefix is added. For example, "" gives "0", which is 0.
        holder.feedImageLayout.setVisibility(View.VISIBLE);
        holder.feedVideoDesc.setVisibility(View.GONE);
        int height =
            Integer.valueOf("0" + currentItem.getPicture_height().replace("null", ""));
        int width = Integer.valueOf("0" + currentItem.getPicture_width().replace("null", ""));

        // GIFs ignore the stored dimensions and use a square of twoThird on each side, for example
        // 720 by 720 on a 1080-pixel-wide screen. They load into imageGif while feedImage is
        // hidden.
        if (currentItem.getHas_gif()) {
          holder.cameraHolder.setImageResource(R.drawable.gif_pale);

          width = twoThird;
          height = twoThird;

          holder.imageGif.setFixedHeight(height);
          holder.imageGif.setFixedWidth(width);
          holder.imageGif.setVisibility(View.VISIBLE);
          holder.feedImage.setVisibility(View.GONE);
          if (height > 0 && width > 0 && context != null) {
            Jaqen.with(context).load(!"false".equals(SessionData.getInstance(context).getPreference("settings_hq")) ? currentItem.getMediaOriginalUrl() : currentItem.getPicture_url()).maxSize(width,height).doWhenImageFirstFetch(new Runnable() {
              @Override
              public void run() {
                new PhotographicPrintAnimator(holder.feedImage).start(500);
              }
            }).into(holder.imageGif);
          }
          holder.imageGif.setOnClickListener(clickListener);
        } else {
          // Still pictures use the stored dimensions on feedImage and hide imageGif, undoing any
          // GIF state left by the holder's previous item.
          holder.feedImage.setVisibility(View.VISIBLE);
          holder.imageGif.setVisibility(View.GONE);
          holder.feedImage.setFixedHeight(height);
          holder.feedImage.setFixedWidth(width);

          if (height > 0 && width > 0 && context != null) {
            Jaqen.with(context).load(!"false".equals(SessionData.getInstance(context).getPreference("settings_hq")) ? currentItem.getMediaOriginalUrl() : currentItem.getPicture_url()).maxSize(width,height).doWhenImageFirstFetch(new Runnable() {
              @Override
              public void run() {
                new PhotographicPrintAnimator(holder.feedImage).start(500);
              }
            }).into(holder.feedImage);
          }
          holder.feedImage.setOnClickListener(clickListener);
        }
      } else {
        // With no media, the frame and the subtitle are hidden. imageGif is already hidden by the
        // reset above.
        holder.feedImageLayout.setVisibility(View.GONE);
        holder.feedVideoDesc.setVisibility(View.GONE);
      }

      //CONTENT
      if (currentItem.getContent() != null && !currentItem.getContent().equals("") && !currentItem
          .getContent().equals("null")) {
        // Content is shown only when it is non-null, non-empty and not the text "null".
        // Utils.addLinkContent then receives the content, the item's mentions and the item itself.
        holder.feedContent.setVisibility(View.VISIBLE);
        Utils.addLinkContent(holder.feedContent, currentItem.getContent(),
            currentItem.getMentions(), true, true, currentItem);
      } else {
        holder.feedContent.setVisibility(View.GONE);
      }

      //FOLLOW
      if (currentItem.getOriginalUser() == null || currentItem.getOriginalUser().getId() != SessionData.getInstance(context).getLongPreference("id")) {
        // The follow button is hidden when the original user's id equals the long "id" session
        // preference. Otherwise it is hidden only once isFollow_original_user is true, and with no
        // original user that second rule alone applies.
        holder.follow.setVisibility(currentItem.isFollow_original_user() ? View.GONE : View.VISIBLE);
        holder.follow.setOnClickListener(clickListener);
      }else{
        holder.follow.setVisibility(View.GONE);
        holder.follow.setOnClickListener(null);
      }

      //TITLE
      if (currentItem.getTitle() != null && !currentItem.getTitle().equals("") && !currentItem
          .getTitle().equals("null")) {
        holder.feedTitle.setVisibility(View.VISIBLE);
        holder.feedTitle.setText(currentItem.getTitle());
      } else {
        holder.feedTitle.setVisibility(View.GONE);
      }

      //SPONSORISE
      if (currentItem.getIs_sponsored() && !currentItem.is_external_ad()) {
        // This replaces the date text set earlier, including any location separator, but only for
        // sponsored posts that are not external ads.
        holder.displayDate.setText(context.getString(R.string.sponsored));
      }

      // The visibility set here overrides the count and comment visibility chosen in the creator
      // block, because it runs later; comments stay hidden when disabled.
      if (!currentItem.is_external_ad()) {
        holder.like_count.setVisibility(View.VISIBLE);
        holder.likeButton.setVisibility(View.VISIBLE);
        holder.comment_count.setVisibility(currentItem.getDisable_comments() ? View.GONE : View.VISIBLE);
        holder.commmentButton.setVisibility(currentItem.getDisable_comments() ? View.GONE : View.VISIBLE);
        holder.moreButton.setVisibility(View.VISIBLE);

        // Sharing is offered only for posts with no recipient and privacy 0. For example, a post
        // with privacy 1 hides both the share button and its count.
        holder.shareButton.setVisibility(currentItem.getRecipient() == null && currentItem.getPrivacy() == 0 ? View.VISIBLE : View.GONE);
        holder.share_count.setVisibility(currentItem.getRecipient() == null && currentItem.getPrivacy() == 0 ? View.VISIBLE : View.GONE);

        //ICON
        holder.likeButton.setImageResource(
            currentItem.getHas_liked() ? R.drawable.unlike : R.drawable.like);

        holder.shareButton
            .setImageResource(currentItem.getHas_shared() ? R.drawable.unshare : R.drawable.share);

        //LISTENER
        holder.likeButton.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View view) {
            // Like and share taps bypass clickListener and pass the tapped row's views, together
            // with the item, to the listener.
            listener.onLikeClick(activity, holder.likeButton, holder.like_count, currentItem);
          }
        });

        holder.userImage.setOnClickListener(clickListener);
        holder.feedUser.setOnClickListener(clickListener);
        holder.commmentButton.setOnClickListener(clickListener);
        holder.shareButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onShareClick(activity, v, holder.share_count, currentItem);
          }
        });
        holder.moreButton.setOnClickListener(clickListener);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onCommentClick(activity, currentItem);
          }
        });

        holder.itemView.setOnClickListener(null);
      } else {
        // For external ads, each bind with a positive max_show requests every beacon URL and
        // lowers max_show by one on the item held in the list. An ad starting at 2 therefore sends
        // its beacons on its first two binds only.
        if (currentItem.getBeacons() != null
          && currentItem.getBeacons().size() > 0
          && currentItem.getMax_show() > 0) {

          for (String next : currentItem.getBeacons()) {
            TSUServerRequest.requestBeacon(activity, next);
          }

          currentItem.setMax_show(currentItem.getMax_show() - 1);
        }

        // A tap anywhere on an ad row goes to onCommentClick, and the like, comment, share and
        // more controls are all hidden below.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onCommentClick(activity, currentItem);
          }
        });

        holder.share_count.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.GONE);
        holder.like_count.setVisibility(View.GONE);
        holder.likeButton.setVisibility(View.GONE);
        holder.comment_count.setVisibility(View.GONE);
        holder.commmentButton.setVisibility(View.GONE);
        holder.moreButton.setVisibility(View.GONE);

      }
    }
  }

  /**
   * Row ids are plain positions, so an id does not follow a post when the list changes order.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getBasicItemCount() {
    return feedsList.size();
  }

  @Override
  public int getBasicItemType(int position) {
    return 0;
  }

  public static class ViewHolderFeed extends RecyclerView.ViewHolder {

    @InjectView(R.id.playButtonYoutube)
    ImageView playButtonYoutube;
    @InjectView(R.id.feedUser)
    TextView feedUser;
    @InjectView(R.id.feedUserRecipient)
    TextView feedUserRecipient;
    @InjectView(R.id.feedUserIndication)
    TextView feedUserIndication;
    @InjectView(R.id.feedUserIndicationOriginal)
    TextView feedUserIndicationOriginal;
    @InjectView(R.id.feedUserOriginal)
    TextView feedUserOriginal;
    @InjectView(R.id.userImage)
    ProfileImageView userImage;
    @InjectView(R.id.feedImage)
    ResizableImageView feedImage;
    @InjectView(R.id.feedContent)
    ExpandableLinkTextView feedContent;
    @InjectView(R.id.feedTitle)
    TextView feedTitle;
    @InjectView(R.id.likeBtn)
    ImageView likeButton;
    @InjectView(R.id.commentBtn)
    ImageView commmentButton;
    @InjectView(R.id.shareBtn)
    ImageView shareButton;
    @InjectView(R.id.moreActionsBtn)
    ImageView moreButton;
    @InjectView(R.id.privacy_status)
    ImageView privacy_status;
    @InjectView(R.id.displayDate) TextView displayDate;
    @InjectView(R.id.feedVideoDesc)
    TextView feedVideoDesc;
    @InjectView(R.id.follow)
    TextView follow;

    @InjectView(R.id.feedImageLayout)
    FrameLayout feedImageLayout;

    @InjectView(R.id.like_count)
    TextView like_count;

    @InjectView(R.id.comment_count)
    TextView comment_count;

    @InjectView(R.id.share_count)
    TextView share_count;

    @InjectView(R.id.divider_original)
    View divider_original;

    @InjectView(R.id.displayDateOriginal)
    TextView displayDateOriginal;

    @InjectView(R.id.imageGif)
    ResizableImageViewGif imageGif;

    @InjectView(R.id.cameraHolder)
    ImageView cameraHolder;

    @InjectView(R.id.location)
    TextView location;

    public ViewHolderFeed(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }
  }

  /**
   * Handles taps for one item. It is an inner class rather than a static one because it reads the
   * adapter's listener and activity.
   */
  public class OnItemClicked implements OnClickListener {
    public FeedItem item;

    public OnItemClicked(FeedItem item) {
      this.item = item;
    }

    @Override public void onClick(View view) {

      // External ads route every tap to onExternalAdClick with the tapped view's id, whichever
      // view it is. The switch below applies only to other posts, and ids not listed there do
      // nothing.
      if (item.is_external_ad()) {
        listener.onExternalAdClick(activity, item, view.getId());
      } else {
        switch (view.getId()) {
          case R.id.feedUserOriginal:
            listener.onUserLikeClick(activity, item.getUser());
            break;
          case R.id.userImage:
            // A reshare's header shows the original author, so userImage and feedUser taps open
            // that author when present and the creator otherwise.
            if (item.getOriginalUser() != null) listener.onUserLikeClick(activity, item.getOriginalUser());
            else listener.onUserLikeClick(activity, item.getUser());
            break;
          case R.id.feedUser:
            if (item.getOriginalUser() != null) listener.onUserLikeClick(activity, item.getOriginalUser());
            else listener.onUserLikeClick(activity, item.getUser());
            break;
          case R.id.follow:
            listener.onFollowUser(activity, view, item);
            break;

          case R.id.feedUserRecipient:
            listener.onUserLikeClick(activity, item.getRecipient());
            break;
          case R.id.location:
            // Builds a map query from the location's latitude and longitude at zoom 12 and opens
            // it with ACTION_VIEW through startActivitySliding.
            String url = "http://maps.google.com/maps?z=12&t=m&q=loc:" + item.getLocation().getLatitude() + "+" + item.getLocation().getLongitude();
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivitySliding(i);
            break;
          case R.id.privacy_status:
            listener.onChangePrivacy(activity, view, item);
            break;

          // The GIF, the picture, the comment button and, further down, the comment count all lead
          // to onCommentClick with the item.
          case R.id.imageGif:
          case R.id.feedImage:
          case R.id.commentBtn:
            listener.onCommentClick(activity, item);
            break;
          case R.id.feedVideoDesc:
            listener.onExternalLinkClick(activity, item);
            break;

          case R.id.like_count:
            listener.onLikeListClick(activity, item);
            break;

          case R.id.comment_count:
            listener.onCommentClick(activity, item);
            break;

          case R.id.moreActionsBtn:
            listener.onMoreClick(activity, view, item);
            break;
        }
      }
    }
  }
}
