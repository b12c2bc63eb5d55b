package com.fennera.tsu.shared.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.start.SplashScreenActivity;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	public static final String TAG = "GCM";

	/**
	 * Static, so entries survive between messages handled in the same process; each list stays
	 * null until the first message of its kind and holds decoded texts, newest first.
	 */
	public static List<String> posts, messages, requests, followers;
	/**
	 * One id per bucket; notifying again with the same id replaces what is shown instead of adding
	 * a second notification.
	 */
	private static int followersID = 1, messagesID = 2, friendrequestID = 3,
			postsID = 4; // this will act as notification ID
	/**
	 * Every notification built here joins this group and is marked as the group summary.
	 */
	private static final String GROUP_KEY_TSU = "TSU_NOTIFS";
	public GcmIntentService() {
		super("GcmIntentService");
		mMainThreadHandler = new Handler();
	}

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	private NotificationCompat.InboxStyle inboxStyle;
	/**
	 * Assigned in the constructor with the no-argument Handler constructor, so it is bound to the
	 * Looper of the thread that creates the service.
	 */
	Handler mMainThreadHandler = null;

	@Override
	protected void onHandleIntent( Intent intent ){
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType( intent );

		// Signed-in check: the stored id must be positive and the registration id must not equal
		// the empty string; only "" fails the second test.
		if ( SessionData.getInstance( getApplicationContext() ).getLongPreference( "id") > 0 && !"".equals( SessionData.getInstance( getApplicationContext() ).getPreference( "registration_id") )) {
			if ( !extras.isEmpty() ) { // has effect of
										// unparcelling
										// Bundle
				/**
				 * Filter messages based on message type. Since it is likely
				 * that GCM will be extended in the future with new message
				 * types, just ignore any message types you're not interested
				 * in, or that you don't recognize.
				 * */
				if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals( messageType ) ) {
					// It's an error.

					sendNotification( extras );
				} else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals( messageType ) ) {
					// Deleted messages on the server.

					sendNotification( extras );
				} else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals( messageType ) ) {
					// Post notification of received message.

					sendNotification( extras );
				}
			}
		}
		// Reached for ignored and signed-out messages too, so the receiver's wakeful hold on this
		// intent is completed in those cases as well.
		GcmBroadcastReceiver.completeWakefulIntent( intent );
	}

	/**
	 * Put the message into a notification and post it.
	 */
	private void sendNotification( Bundle msg ) {
		// Messages without a "message" string are dropped and no notification is posted.
		if ( msg.getString( "message" ) != null ) {
			sendNotifType( msg );
		}
	}

	
	private void sendNotifType( final Bundle item ){
		// When both preferences are empty this is " @", which the check below uses to skip the
		// summary line.
		final String user = SessionData.getInstance( this ).getPreference("full_name") + " @" + SessionData.getInstance( this ).getPreference( "username" );
		mNotificationManager = (NotificationManager) this
				.getSystemService( Context.NOTIFICATION_SERVICE );

		// Decoded on every call; both bitmaps are recycled only at the end of the default branch,
		// after notify.
		Bitmap ico = BitmapFactory.decodeResource( getResources(),
				R.drawable.icon );
		Bitmap bm = null;
		try{
			// Out-of-memory is swallowed so the notification still posts, only without the
			// wearable background.
			bm = BitmapFactory.decodeResource( getResources(), R.drawable.wear_icon_small );
		}catch( OutOfMemoryError e ){
		}
		Intent getThere = new Intent( this, SplashScreenActivity.class );
		// A fresh style on each call, so lines from an earlier notification are not repeated when
		// the list is added again.
		inboxStyle = new NotificationCompat.InboxStyle();
		if( ! " @" .equals( user ) ) {
			inboxStyle.setSummaryText( user );
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.tsu_notif_icon).setLargeIcon(ico).setGroup( GROUP_KEY_TSU ).setGroupSummary( true );

        // Add an extension to the notification:
        if( bm != null ) {
            mBuilder.extend(new NotificationCompat.WearableExtender()
                    .setBackground(bm));
        }

		// Requires a "kind" extra; kinds are compared in order, and any kind not matched here
		// falls through to the posts bucket.
		if ( item.getString( "kind" ).equals( "new_follower" ) ) {
			if ( followers == null ) {
				followers = new ArrayList<String>();
			}
			// Inserted at index 0 so the newest text becomes the first inbox line and the
			// collapsed content text.
			followers.add( 0, Utils.decodeUTF8( item.getString( "message" ) ) );

			// Example: the third follower makes the size 3, giving "3 new followers"; the first
			// gives "1 new follower".
			String contentTitle = followers.size() + " new follower";
			if ( followers.size() > 1 ) {
				contentTitle = followers.size() + " new followers";
			}
			inboxStyle.setBigContentTitle( contentTitle );
			for( final String str : followers ) {
				inboxStyle.addLine( str );
			}
			mBuilder.setStyle( inboxStyle ).setContentTitle( contentTitle );
			if ( followers != null && followers.size() > 0 ) {
				mBuilder.setContentText( followers.get( 0 ) );
			}

			
			// With several pending, a tap opens the generic notifs URI with clearFollowers; with
			// one, handleNotificationType builds a deep link from that message's "object" extra.
			if( followers.size() > 1 ) {
				mBuilder.setContentIntent( PendingIntent.getActivity( getApplicationContext(), 0, getThere.setData( Uri.parse( "tsu://notifs?" + 0 ) ).putExtra( "clearFollowers", true ).addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY ), 0 ) );
			} else {
				mBuilder.setContentIntent( handleNotificationType( item ) );
			}
			
			// Reuses followersID, so this replaces the earlier follower notification with the
			// updated count.
			mNotificationManager.notify( followersID, mBuilder.build() );
		} else if ( item.getString( "kind" ).equals( "new_friend_request" ) ) {
			if ( requests == null ) {
				requests = new ArrayList<String>();
			}
			requests.add( 0, Utils.decodeUTF8( item.getString( "message" ) ) );

			String contentTitle = requests.size() + " new friend request";
			if ( requests.size() > 1 ) {
				contentTitle = requests.size() + " new friend requests";
			}
			inboxStyle.setBigContentTitle( contentTitle );
			for ( final String str : requests ) {
				inboxStyle.addLine( str );
			}
			mBuilder.setStyle( inboxStyle ).setContentTitle( contentTitle );
			if ( requests != null && requests.size() > 0 ) {
				mBuilder.setContentText( requests.get( 0 ) );
			}

			
			if( requests.size() > 1 ) {
				mBuilder.setContentIntent( PendingIntent.getActivity( getApplicationContext(), 0, getThere.setData( Uri.parse( "tsu://notifs?" + 0 ) ).putExtra( "clearRequests", true ).addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY ), 0 ) );
			} else {
				mBuilder.setContentIntent( handleNotificationType( item ) );
			}
			
			mNotificationManager.notify( friendrequestID, mBuilder.build() );
		} else if ( item.getString( "kind" )
				.equals( "new_direct_message" ) ) {
			if ( messages == null ) {
				messages = new ArrayList<String>();
			}
			messages.add( 0,
					Utils.decodeUTF8( item.getString( "message" ) ) );
			String contentTitle = messages.size() + " new message";
			if ( messages.size() > 1 ) {
				contentTitle = messages.size() + " new messages";
			}

		

			inboxStyle.setBigContentTitle( contentTitle );
			for ( final String str : messages ) {
				inboxStyle.addLine( str );
			}
			mBuilder.setStyle( inboxStyle ).setContentTitle( contentTitle );
			if ( messages != null && messages.size() > 0 ) {
				mBuilder.setContentText( messages.get( 0 ) );
			}
			
			if( messages.size() > 1 ) {
				mBuilder.setContentIntent( PendingIntent.getActivity( getApplicationContext(), 0, getThere.setData( Uri.parse( "tsu://notifs?" + 0 ) ).putExtra( "clearMessages", true ).addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY ), 0 ) );
			} else {
				mBuilder.setContentIntent( handleNotificationType( item ) );
			}
			mNotificationManager.notify( messagesID, mBuilder.build() );
		} else if ( item.getString( "kind" ).equals( "find_friends" ) ) {
			inboxStyle.setBigContentTitle( "Connect on tsu!" );
			mBuilder.setStyle( inboxStyle ).setContentTitle(
					"Find your friends on tsu, from your contacts and other social networks" );
			
			mBuilder.setContentIntent( handleNotificationType( item ) );
			
			// Shares messagesID, so this notification and the direct-message one replace each
			// other.
			mNotificationManager.notify( messagesID, mBuilder.build() );
		} else {

			// Every kind not matched above lands here, including the post-related kinds handled in
			// handleNotificationType.
			if ( posts == null ) {
				posts = new ArrayList<String>();
			}
			posts.add( 0, Utils.decodeUTF8( item.getString( "message" ) ) );
			String contentTitle = posts.size() + " new notification";
			
			if ( posts.size() > 1 ) {
				contentTitle = posts.size() + " new notifications";
			}

			inboxStyle.setBigContentTitle( contentTitle );
			for ( final String str : posts ) {
				inboxStyle.addLine( str );
			}
			mBuilder.setStyle( inboxStyle ).setContentTitle( contentTitle );
			if ( posts != null && posts.size() > 0 ) {
				mBuilder.setContentText( posts.get( 0 ) );
			}

			if( posts.size() > 1 ) {
				mBuilder.setContentIntent( PendingIntent.getActivity( getApplicationContext(), 0, getThere.setData( Uri.parse( "tsu://notifs?" + 0 ) ).putExtra( "clearPosts", true ).addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY ), 0 ) );
			} else {
				mBuilder.setContentIntent( handleNotificationType( item ) );
			}
			
			mNotificationManager.notify( postsID, mBuilder.build() );
			
			// Recycled only after notify has been called; the other branches do not recycle either
			// bitmap.
			if ( ico != null ) {
				ico.recycle();
			}
			if ( bm != null ) {
				bm.recycle();
			}
		}
	}

	private PendingIntent handleNotificationType( final Bundle item ) {
		Intent getThere = new Intent( this, SplashScreenActivity.class );
		getThere.setData( Uri.parse( "tsu://notifs?" + 0 ) );
		JSONObject jo = null;
		try {
			jo = new JSONObject( item.getString( "object", "" ) );
		} catch ( JSONException e ) {
			jo = null;
		}
		final String kind = item.getString( "kind", "" );

		if ( kind.equals( "new_like_on_post" )
				|| kind.equals( "someone_shared_your_post" )
				|| kind.equals( "new_comment_on_post" )
				|| kind.equals( "new_like_on_comment" )
				|| kind.equals( "new_comment_on_post_you_commented_on" )
				|| kind.equals( "new_post_on_your_wall" )
				|| kind.equals( "someone_mentioned_you_in_a_post" )
				|| kind.equals( "new_comment_on_post_you_commented_on" )
				|| kind.equals( "new_post_in_group" ) ) {
			getThere.putExtra( "clearPosts", true ); // we need this to clear
														// all notifications of
														// this kind
			if ( jo != null ) {
				if ( jo.has( "post_id" ) ) {
					getThere.setData( Uri.parse( "tsu://post?" + jo.optString( "post_id" ) ) );
				}
				if ( jo.has( "user_id" ) )
					getThere.setData( Uri.parse( "tsu://user_id?" + jo.optString( "user_id" ) ) );
			}

		} else if ( kind.equals( "friend_request_accepted" )
				|| kind.equals( "new_follower" )
				|| kind.equals( "new_friend_request" )
				|| kind.equals( "remove_friend_request_notification" ) ) {
			// Chooses which stored list the opened screen is told to clear; accepted and removed
			// requests use clearPosts, not clearRequests.
			if ( kind.equals( "friend_request_accepted" )
					|| kind.equals( "remove_friend_request_notification" ) )
				getThere.putExtra( "clearPosts", true );
			else if ( kind.equals( "new_follower" ) )
				getThere.putExtra( "clearFollowers", true );
			else
				getThere.putExtra( "clearRequests", true );

			// now we open the right page
			if ( jo != null ) {
				if ( jo.has( "user_id" ) )
					getThere.setData( Uri.parse( "tsu://user_id?" + jo.optString( "user_id" ) ) );
				if ( jo.has( "follower_id" ) ) {
					getThere.setData( Uri.parse( "tsu://user_id?" + jo.optString( "follower_id" ) ) );
				}
				if ( jo.has( "friend_id" ) ) {
					getThere.setData( Uri.parse( "tsu://user_id?" + jo.optString( "friend_id" ) ) );
				}
				if ( jo.has( "post_id" ) ) {
					getThere.setData( Uri.parse( "tsu://post?" + jo.optString( "post_id" ) ) );
				}
			}
		} else if ( kind.equals( "new_direct_message" ) ) {
			// we need this to clear all notifications of this kind
			getThere.setData( Uri.parse( "tsu://message?" + 0 ) ).putExtra(
					"clearMessages", true );
		} else if ( kind.equals( "find_friends" ) ) {
			// No clear extra is added for this kind.
			getThere.setData( Uri.parse( "tsu://findfriends?" + 0 ) );
		} else if ( kind.equals( "group_membership_invite" )
				|| kind.equals( "group_membership_approval" )
				|| kind.equals( "group_membership_request" )
				|| kind.equals( "group_promotion_request" )
				|| kind.equals( "group_promotion_response" )
				|| kind.contains( "group" ) ) {
			if ( jo != null ) {
				getThere.setData( Uri.parse( "tsu://group?" + jo.optString( "group_id" ) ) );
			}
		}

		
		// Every PendingIntent in this class uses request code 0 and flags 0. Android treats
		// intents that differ only in extras as equal and, with flags 0, returns an existing
		// PendingIntent that keeps its original extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, getThere.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY ), 0 );
		return contentIntent;
	}
}
