/*
 * Turns a list of FeedItem posts into list rows built from the item_feed_new layout, reusing
 * recycled rows through a ViewHolderFeed kept in each row's tag. getView binds one item in fixed
 * stages: it resets recycled state, fills the author header and counts, picks a sharing or action
 * line, and chooses the media section from the picture, link, video and GIF flags. It then sets
 * the content, follow link, title and either the action bar or the external-ad layout. Taps go to
 * one OnItemClicked per bound item, which routes by view id to the NewPostListener, while a few
 * buttons get their own handlers. The only state kept across binds is the shared list, the
 * clickListener field and twoThird, which is measured once at construction.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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

public class NewsFeedAdapter extends ArrayAdapter<FeedItem> {

	/**
	 * Receives every user action; OnItemClicked and the per-row handlers call into it with the
	 * activity and the item.
	 */
	private final NewPostListener listener;
	private final BaseActivity context;
	private final LayoutInflater mInflater;
	/**
	 * The same list handed to the superclass, read directly by getCount, getItem and getView, so
	 * the adapter always works on its current contents.
	 */
	private final List<FeedItem> feedsList;
	/**
	 * Replaced on each getView. Views keep the instance they were given, so a new value never
	 * changes the handler of rows already bound.
	 */
	private OnItemClicked clickListener;
	/**
	 * Two thirds of the screen width in pixels, used as the side of the square GIF area.
	 */
	private final int twoThird;
	private final Display display;
	
	public NewsFeedAdapter(BaseActivity ctx, List<FeedItem> results, NewPostListener listener) {
		super(ctx, R.layout.item_feed_new, results);
		this.listener = listener;
		feedsList = results;
		mInflater = LayoutInflater.from(ctx);
		this.context = ctx;
		
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		

		// Integer division truncates: a display 1080 pixels wide gives 2160 / 3 = 720, and one
		// 1081 pixels wide gives 2162 / 3 = 720 as well.
		twoThird = (size.x * 2)/3;
	}

	@Override
	public int getCount() {
		return feedsList.size();
	}

	@Override
	public FeedItem getItem(int position) {
		return feedsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when items are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolderFeed holder;
			// A new row gets a holder built once and stored in its tag, and a recycled row reuses
			// that holder. Every view a branch touches must therefore be set again on each bind,
			// or the previous item's state shows through.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_feed_new, null);
				holder = new ViewHolderFeed(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderFeed) convertView.getTag();
			}
			// currentItem is final because the anonymous handlers below capture it.
			final FeedItem currentItem = feedsList.get(position);
			
			clickListener = new OnItemClicked(currentItem);
			// cancelLoad is called on all three image views before any load below targets them.
			Jaqen.with(context).cancelLoad(holder.feedImage);
			Jaqen.with(context).cancelLoad(holder.imageGif);
			Jaqen.with(context).cancelLoad(holder.userImage);
			
			// Defaults that the video branch may change: the play button starts hidden and the
			// camera placeholder shown.
			holder.playButtonYoutube.setVisibility(View.GONE);
			holder.cameraHolder.setVisibility(View.VISIBLE);
			

			if (currentItem.getUser() != null){
				holder.userImage.setVisibility(View.VISIBLE);
				holder.feedUser.setVisibility(View.VISIBLE);
				holder.privacy_status.setVisibility(View.VISIBLE);
				holder.displayDate.setVisibility(View.VISIBLE);
				holder.location.setVisibility(View.VISIBLE);
						
				// temps builds the date line from a time-ago text, or from the sponsored string
				// for sponsored posts, with " - " appended when a location follows.
				String temps = Utils.getTimeAgo(currentItem.getTimestamp(), context);
				if (currentItem.getIs_sponsored())
					temps = context.getString(R.string.sponsored);
				Utils.setImageUser(context, holder.userImage, currentItem.getUser().getVerified_status(), currentItem.getUser().getProfile_picture_url(), false, 0);
				holder.feedUser.setText(currentItem.getUser().getFull_name());

				holder.userImage.setVisibility(View.VISIBLE);
				holder.feedUser.setVisibility(View.VISIBLE);
				holder.displayDate.setVisibility(View.VISIBLE);
				
				// A location whose name is the text "null" counts as absent and hides the location
				// view.
				if (currentItem.getLocation() != null && !"null".equals(currentItem.getLocation().getLocation_name())) {
					temps += " - ";
					holder.location.setText(currentItem.getLocation().getLocation_name());
					holder.location.setVisibility(View.VISIBLE);
					holder.location.setOnClickListener(clickListener);
				} else 
					holder.location.setVisibility(View.GONE);
				
				holder.displayDate.setText(temps);
				
				// A zero count makes the number INVISIBLE, which keeps its space, and removes its
				// click handler. For non-ad items the visibility is set again near the end of
				// getView.
				if (currentItem.getLike_count() > 0){
					holder.like_count.setVisibility(View.VISIBLE);
					holder.like_count.setText(Utils.coolFormat(currentItem.getLike_count(), 0));
					holder.like_count.setOnClickListener(clickListener);
				}
				else {
					holder.like_count.setOnClickListener(null);
					holder.like_count.setText("");
					holder.like_count.setVisibility(View.INVISIBLE);
				}

				// Disabled comments hide both the button and the count. Otherwise a zero count
				// leaves the button visible with an empty, INVISIBLE count. The text and handler
				// follow the count in either case.
				if (currentItem.getComment_count() > 0){
					if (currentItem.getDisable_comments()){
						holder.commmentButton.setVisibility(View.GONE);
						holder.comment_count.setVisibility(View.GONE);
					}
					else {
						holder.commmentButton.setVisibility(View.VISIBLE);
						holder.comment_count.setVisibility(View.VISIBLE);
					}
					holder.comment_count.setText(Utils.coolFormat(currentItem.getComment_count(), 0));
					holder.comment_count.setOnClickListener(clickListener);
				}
				else {
					if (currentItem.getDisable_comments()){
						holder.commmentButton.setVisibility(View.GONE);
						holder.comment_count.setVisibility(View.GONE);
					}
					else {
						holder.commmentButton.setVisibility(View.VISIBLE);
						holder.comment_count.setVisibility(View.INVISIBLE);
					}
					holder.comment_count.setText("");
					holder.comment_count.setOnClickListener(null);
				}

				
				// Shares are counted only for posts without a recipient; the final visibility is
				// decided again later for non-ad items.
				if (currentItem.getShare_count() > 0 && currentItem.getRecipient() == null){
					holder.share_count.setVisibility(View.VISIBLE);
					holder.share_count.setText(Utils.coolFormat(currentItem.getShare_count(), 0));
				}
				else {
					holder.share_count.setText("");
					holder.share_count.setVisibility(View.INVISIBLE);
				}				
				

				// Privacy 0 hides the icon and any other value shows it; a tap on it goes to
				// onChangePrivacy.
				holder.privacy_status.setVisibility(currentItem.getPrivacy() == 0 ? View.GONE : View.VISIBLE);
				
				holder.privacy_status.setOnClickListener(clickListener);
			} else {
				// Items without a user hide the whole header, so none of the previous row's author
				// details remain visible.
				holder.userImage.setVisibility(View.GONE);
				holder.feedUser.setVisibility(View.GONE);
				holder.privacy_status.setVisibility(View.GONE);
				holder.displayDate.setVisibility(View.GONE);
				holder.location.setVisibility(View.GONE);
			}
			
			// These resets undo what earlier binds may have left on a recycled row: the
			// original-post line, the divider and the GIF view start hidden, and the placeholder
			// icon goes back to the camera.
			holder.feedImage.setBackgroundColor(Color.TRANSPARENT);

			holder.feedUserOriginal.setVisibility(View.GONE);	
			holder.feedUserIndicationOriginal.setVisibility(View.GONE);
			holder.divider_original.setVisibility(View.GONE);
			holder.displayDateOriginal.setVisibility(View.GONE);
			holder.imageGif.setVisibility(View.GONE);

			holder.cameraHolder.setImageResource(R.drawable.camera_icon_pale);
			
			// Shared post: the header shows the original author, with image, name and original
			// date. The sharer appears in the secondary feedUserOriginal line, left empty when the
			// post has no user.
			if (currentItem.getOriginalUser() != null) {
				holder.feedUserIndication.setVisibility(View.GONE);
				holder.feedUserRecipient.setVisibility(View.GONE);
				holder.displayDateOriginal.setVisibility(View.VISIBLE);

				holder.feedUserOriginal.setVisibility(View.VISIBLE);
				holder.feedUserIndicationOriginal.setVisibility(View.VISIBLE);
				holder.divider_original.setVisibility(View.VISIBLE);
				holder.feedUserIndicationOriginal.setText(context.getString(R.string.has_shared_post));
				
				
				Utils.setImageUser(context, holder.userImage, currentItem.getOriginalUser().getVerified_status(), currentItem.getOriginalUser().getProfile_picture_url(), false, 0);
				// Without an original timestamp above zero, the date keeps the text set in the
				// header branch.
				if (currentItem.getOriginal_timestamp() > 0)
					holder.displayDate.setText(Utils.getTimeAgo(currentItem.getOriginal_timestamp(), context));
				holder.feedUser.setText(currentItem.getOriginalUser().getFull_name());
				
				// For non-ad items these handlers are replaced by clickListener near the end,
				// which also opens the original user. They remain only on external ads.
				holder.feedUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onUserLikeClick(context, currentItem.getOriginalUser());
					}
				});
				holder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onUserLikeClick(context, currentItem.getOriginalUser());
					}
				});
				
				
				// displayDateOriginal shows the share time from the item's own timestamp, while
				// displayDate above holds the time of the original post.
				holder.displayDateOriginal.setText(Utils.getTimeAgo(currentItem.getTimestamp(), context));	
				holder.feedUserOriginal.setText(currentItem.getUser() != null ? currentItem.getUser().getFull_name() : "");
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
			} else if (currentItem.getRecipient() != null){
				holder.feedUserRecipient.setVisibility(View.VISIBLE);
				holder.feedUserIndication.setVisibility(View.VISIBLE);
				holder.feedUserRecipient.setText(currentItem.getRecipient().getFull_name());
				holder.feedUserIndication.setText(">");
				holder.feedUserRecipient.setOnClickListener(clickListener);
			} else if (currentItem.getGroupId() > 0){
				holder.feedUserRecipient.setVisibility(View.VISIBLE);
				holder.feedUserIndication.setVisibility(View.VISIBLE);
				holder.feedUserRecipient.setText(currentItem.getGroupName());
				holder.feedUserIndication.setText(">");
				holder.feedUserRecipient.setOnClickListener(clickListener);
			} else {
				holder.feedUserIndication.setVisibility(View.GONE);
				holder.feedUserRecipient.setVisibility(View.GONE);
			}
			
			// Picture with link: the picture is loaded into feedImage and the link preview text is
			// shown under it.
			if (currentItem.getHas_picture() && currentItem.getHas_link()){
				holder.feedImageLayout.setVisibility(View.VISIBLE);
				holder.feedImage.setVisibility(View.VISIBLE);
				holder.feedVideoDesc.setVisibility(View.VISIBLE);
				
				// Prefixing "0" turns an empty string into 0, and a "null" field is stripped to 0. Other
				// text that is not a number throws, which ends binding through the outer catch.
				int imgHeight =  Integer.valueOf(("0" + currentItem.getPicture_height()).replace("null", ""));
				int imgWidth =  Integer.valueOf(("0" + currentItem.getPicture_width()).replace("null", ""));
				holder.feedImage.setFixedHeight(imgHeight);
				holder.feedImage.setFixedWidth(imgWidth);
				
				// Nothing is loaded unless both sizes are positive, so a missing size leaves the
				// image view without a new image at its fixed size.
				if (context != null && imgHeight > 0 && imgWidth > 0) {
					final ViewHolderFeed feed = holder;
					// Only a settings_hq preference of exactly "false" selects the picture URL.
					// Any other value, an unset one included, loads the original media URL.
					// maxSize receives the item's own width and height.
					Jaqen.with(context).load("false".equals(SessionData.getInstance(context).getPreference("settings_hq")) ? currentItem.getPicture_url() : currentItem.getMediaOriginalUrl()).maxSize(imgWidth, imgHeight).doWhenImageFirstFetch(new Runnable() {
						
						@Override
						public void run() {
							PhotographicPrintAnimator loading = new PhotographicPrintAnimator(feed.feedImage);
							loading.start(500);
						}
					}).into(holder.feedImage);
				}

				holder.feedImage.setOnClickListener(clickListener);
				Utils.setSubTitle(holder.feedVideoDesc, currentItem.getLinkPreview());
				holder.feedVideoDesc.setOnClickListener(clickListener);
			} else if (currentItem.getHas_video() || currentItem.getHas_link()){
				holder.feedImageLayout.setVisibility(View.VISIBLE);
				holder.feedImage.setVisibility(View.VISIBLE);
				holder.feedVideoDesc.setVisibility(View.VISIBLE);
				Utils.setSubTitle(holder.feedVideoDesc, currentItem.getLinkPreview());
				holder.playButtonYoutube.setVisibility(currentItem.getHas_video() ? View.VISIBLE : View.GONE);
				if (currentItem.getHas_video())
					holder.cameraHolder.setVisibility(View.GONE);

				if (currentItem.getLinkPreview() != null && currentItem.getLinkPreview().getLink_image_path() != null && !"".equals(currentItem.getLinkPreview().getLink_image_path())){
					// Here the size text is not stripped of "null", so a literal "null" makes
					// valueOf throw and the outer catch stops the bind; an empty size still
					// becomes 0.
					int imgHeight = Integer.valueOf("0" + currentItem.getLinkPreview().getLink_image_height());
					int imgWidth = Integer.valueOf("0" +  currentItem.getLinkPreview().getLink_image_width());
					holder.feedImage.setFixedHeight(imgHeight);
					holder.feedImage.setFixedWidth(imgWidth);
					
					if (imgHeight > 0 && imgWidth > 0 && context != null) {
						
						final ViewHolderFeed feed = holder;
						Jaqen.with(context).load(currentItem.getLinkPreview().getLink_image_path()).maxSize(imgWidth, imgHeight).doWhenImageFirstFetch(new Runnable() {
							
							@Override
							public void run() {
			
								PhotographicPrintAnimator loading = new PhotographicPrintAnimator(feed.feedImage);
								loading.start(500);
							}
						}).into(holder.feedImage);
			        }

				} else
					holder.feedImageLayout.setVisibility(View.GONE);
				// These handlers are set even when the media frame is hidden because there is no
				// preview image.
				holder.feedImage.setOnClickListener(clickListener);
				holder.feedVideoDesc.setOnClickListener(clickListener);
			}  else if (currentItem.getHas_picture()) {
				holder.feedImageLayout.setVisibility(View.VISIBLE);
				holder.feedVideoDesc.setVisibility(View.GONE);
				int imgHeight = Integer.valueOf(("0" + currentItem.getPicture_height()).replace("null", ""));
				int imgWidth = Integer.valueOf(("0" + currentItem.getPicture_width()).replace("null", ""));
				if (currentItem.getHas_gif()) {
					holder.cameraHolder.setImageResource(R.drawable.gif_pale);
					// GIFs are shown in a square of two thirds of the screen width
					imgHeight =  imgWidth = twoThird;
					// Sizes read from the item are discarded for GIFs, so a 400 by 300 GIF on a
					// screen 1080 pixels wide is shown at 720 by 720.
					holder.imageGif.setFixedHeight(imgHeight);
					holder.imageGif.setFixedWidth(imgWidth);
					holder.imageGif.setVisibility(View.VISIBLE);
					holder.feedImage.setVisibility(View.GONE);
					
					// This check passes whenever twoThird is positive, so GIFs load even when the
					// item has no size.
					if (imgHeight > 0 && imgWidth > 0 && context != null) {
						final ViewHolderFeed feed = holder;
						Jaqen.with(context).load("false".equals(SessionData.getInstance(context).getPreference("settings_hq")) ? currentItem.getPicture_url() : currentItem.getMediaOriginalUrl()).maxSize(imgWidth, imgHeight).doWhenImageFirstFetch(new Runnable() {
							
							@Override
							public void run() {
								PhotographicPrintAnimator loading = new PhotographicPrintAnimator(feed.feedImage);
								loading.start(500);
							}
						}).into(holder.imageGif);
					}
			        holder.imageGif.setOnClickListener(clickListener);
				} else {
					// Non-GIF pictures use the item's own size and, as above, load only when both
					// sides are positive.
					holder.feedImage.setVisibility(View.VISIBLE);
					holder.imageGif.setVisibility(View.GONE);
					holder.feedImage.setFixedHeight(imgHeight);
					holder.feedImage.setFixedWidth(imgWidth);

					if (imgHeight > 0 && imgWidth > 0 && context != null) {
						final ViewHolderFeed feed = holder;
						Jaqen.with(context).load("false".equals(SessionData.getInstance(context).getPreference("settings_hq")) ? currentItem.getPicture_url() : currentItem.getMediaOriginalUrl()).maxSize(imgWidth, imgHeight).doWhenImageFirstFetch(new Runnable() {
							
							@Override
							public void run() {
								PhotographicPrintAnimator loading = new PhotographicPrintAnimator(feed.feedImage);
								loading.start(500);
							}
						}).into(holder.feedImage);
					}
			        holder.feedImage.setOnClickListener(clickListener);
				}
			} else {
				holder.feedImageLayout.setVisibility(View.GONE);
				holder.feedVideoDesc.setVisibility(View.GONE);

			}
			
			// Content that is null, empty or the text "null" hides the body.
			if (currentItem.getContent() != null && !currentItem.getContent().equals("") && !currentItem.getContent().equals("null")) {
				holder.feedContent.setVisibility(View.VISIBLE);
				Utils.addLinkContent(holder.feedContent, currentItem.getContent(), currentItem.getMentions(), true, true, currentItem);
			} else
				holder.feedContent.setVisibility(View.GONE);
			
			// When the original author's id equals the stored id preference, the follow link and
			// its handler are removed. Otherwise the link shows unless the item marks its original
			// user as already followed.
			if (currentItem.getOriginalUser() != null && currentItem.getOriginalUser().getId().longValue() == SessionData.getInstance(context).getLongPreference("id")){
				holder.follow.setVisibility(View.GONE);
				holder.follow.setOnClickListener(null);
			} else {
				holder.follow.setVisibility(currentItem.isFollow_original_user() ? View.GONE : View.VISIBLE);
				holder.follow.setOnClickListener(clickListener);
			}
			
			if (currentItem.getTitle() != null && !currentItem.getTitle().equals("") && !currentItem.getTitle().equals("null")){
				holder.feedTitle.setVisibility(View.VISIBLE);
				holder.feedTitle.setText(currentItem.getTitle());
			} else
				holder.feedTitle.setVisibility(View.GONE);
			
			// Sponsored non-ad items end with the sponsored string as the whole date, which drops
			// any location separator added earlier.
			if (currentItem.getIs_sponsored() && !currentItem.is_external_ad()){
				holder.displayDate.setText(context.getString(R.string.sponsored));
			}		
		
			if (!currentItem.is_external_ad()) {
			
				// These force the counts visible, except comments when disabled, which overrides the
				// INVISIBLE or GONE states set earlier.
				holder.like_count.setVisibility(View.VISIBLE);
				holder.likeButton.setVisibility(View.VISIBLE);
				holder.comment_count.setVisibility(currentItem.getDisable_comments() ? View.GONE : View.VISIBLE);
				holder.commmentButton.setVisibility(currentItem.getDisable_comments() ? View.GONE : View.VISIBLE);
				holder.moreButton.setVisibility(View.VISIBLE);
				
				// Share controls show only for posts with no recipient and privacy 0. A post with
				// privacy 1, or one with a recipient, hides both the button and the count.
				holder.shareButton.setVisibility(currentItem.getRecipient() == null && currentItem.getPrivacy() == 0 ? View.VISIBLE : View.GONE);		
				holder.share_count.setVisibility(currentItem.getRecipient() == null && currentItem.getPrivacy() == 0 ? View.VISIBLE : View.GONE);
				holder.likeButton.setImageResource(currentItem.getHas_liked() ? R.drawable.unlike : R.drawable.like);
				holder.shareButton.setImageResource(currentItem.getHas_shared() ? R.drawable.unshare : R.drawable.share);
				final ViewHolderFeed feed = holder;
				// The like handler passes the button and count views to the listener along with
				// the item.
				holder.likeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onLikeClick(context,feed.likeButton, feed.like_count, currentItem);
					}
				});
	
				holder.userImage.setOnClickListener(clickListener);
				holder.feedUser.setOnClickListener(clickListener);
				holder.commmentButton.setOnClickListener(clickListener);
				
				holder.shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onShareClick(context, v, feed.share_count, currentItem);
					}
				});
			
				holder.moreButton.setOnClickListener(clickListener);
				
				// The second call replaces the first, so a non-ad row ends with no click handler
				// of its own, and taps reach only the views that have one.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onCommentClick(context, currentItem);
					}
				});
	
				convertView.setOnClickListener(null);
			} else {
				
				// Fire the ad's tracking beacons while it still has impressions left
				if (currentItem.getBeacons() != null && currentItem.getBeacons().size() > 0 && currentItem.getMax_show() > 0){
					for (String beaconUrl : currentItem.getBeacons())
						TSUServerRequest.requestBeacon(context, beaconUrl);
					currentItem.setMax_show(currentItem.getMax_show() - 1);
				}
				// A tap anywhere on an ad row goes to onCommentClick, and ad rows hide the whole
				// action bar.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onCommentClick(context, currentItem);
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
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Handles taps for one item. External ads send every tap to onExternalAdClick with the view
	 * id. Other items are routed by the id of the tapped view, and ids without a case do nothing.
	 */
	public class OnItemClicked implements View.OnClickListener {
		public FeedItem item;
		public OnItemClicked(FeedItem item){
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			if (item.is_external_ad()) {
				listener.onExternalAdClick(context, item, v.getId());
			} else {
				switch(v.getId()){
				case R.id.comment_count :
				case R.id.commentBtn :
				// Tapping a picture or a GIF opens the item the same way the comment controls do.
				case R.id.imageGif :
				case R.id.feedImage :
					listener.onCommentClick(context, item);
					break;
				case R.id.feedUserRecipient : 
					if (item.getRecipient() != null) 
						listener.onUserLikeClick(context, item.getRecipient());
					else 
						listener.onGroupClick(context, item.getGroupId());
					break;
				case R.id.privacy_status :
					listener.onChangePrivacy(context, v, item);
					break;
				case R.id.location :
					// The map query is built from the location's latitude and longitude. This case
					// is reached only from the location view, which gets this handler only when
					// the item has a location.
					String uri = "http://maps.google.com/maps?z=12&t=m&q=loc:" + item.getLocation().getLatitude() + "+" + item.getLocation().getLongitude();
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri));
					context.startActivitySliding(intent);
					break;
				case R.id.feedUserOriginal :
					listener.onUserLikeClick(context, item.getUser());
					break;
				// For shared posts the avatar and name open the original author, matching what the
				// header shows; otherwise they open the posting user.
				case R.id.userImage :
					if (item.getOriginalUser() != null)
						listener.onUserLikeClick(context, item.getOriginalUser());
					else
						listener.onUserLikeClick(context, item.getUser());
					break;
				case R.id.feedUser :
					if (item.getOriginalUser() != null)
						listener.onUserLikeClick(context, item.getOriginalUser());
					else
						listener.onUserLikeClick(context, item.getUser());
					break;
				case R.id.follow :
					listener.onFollowUser(context, v, item);
					break;
				case R.id.feedVideoDesc :
					listener.onExternalLinkClick(context, item);
					break;
				case R.id.moreActionsBtn :
					listener.onMoreClick(context, v, item);
					break;
				case R.id.like_count :
					listener.onLikeListClick(context, item);
					break;
				}
			}
		}
		
	}

	static class ViewHolderFeed {
		@InjectView(R.id.playButtonYoutube) ImageView playButtonYoutube;
		@InjectView(R.id.feedUser) TextView feedUser;
		@InjectView(R.id.feedUserRecipient) TextView feedUserRecipient;
		@InjectView(R.id.feedUserIndication) TextView feedUserIndication;
		@InjectView(R.id.feedUserIndicationOriginal) TextView feedUserIndicationOriginal;
		@InjectView(R.id.feedUserOriginal) TextView feedUserOriginal;
		@InjectView(R.id.userImage) ProfileImageView userImage;
		@InjectView(R.id.feedImage) ResizableImageView feedImage;
		@InjectView(R.id.feedContent) ExpandableLinkTextView feedContent;
		@InjectView(R.id.feedTitle) TextView feedTitle;

		@InjectView(R.id.likeBtn) ImageView likeButton;
		@InjectView(R.id.commentBtn) ImageView commmentButton;
		@InjectView(R.id.shareBtn) ImageView shareButton;
		@InjectView(R.id.moreActionsBtn) ImageView moreButton;
		
		@InjectView(R.id.privacy_status) ImageView privacy_status;

		@InjectView(R.id.displayDate) TextView displayDate;
		@InjectView(R.id.displayDateOriginal) TextView displayDateOriginal;
		@InjectView(R.id.feedVideoDesc) TextView feedVideoDesc;
		@InjectView(R.id.follow) TextView follow;
		@InjectView(R.id.feedImageLayout) FrameLayout feedImageLayout;
		@InjectView(R.id.like_count) TextView like_count;
		@InjectView(R.id.comment_count) TextView comment_count;
		@InjectView(R.id.share_count) TextView share_count;
		
		@InjectView(R.id.divider_original) View divider_original;
		
		@InjectView(R.id.cameraHolder) ImageView cameraHolder;
		@InjectView(R.id.imageGif) ResizableImageViewGif imageGif;
		
		@InjectView(R.id.location) TextView location;
		
	
			public ViewHolderFeed(View view){
                // ButterKnife.inject fills every annotated field from view at construction, so the
                // holder is complete before getView uses it.
                ButterKnife.inject(this, view);
			}
	}
}
