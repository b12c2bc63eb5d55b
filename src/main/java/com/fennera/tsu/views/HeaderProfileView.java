/*
 * Profile header that shows a picture, name, bio, friend and follower counts, and buttons for
 * friending, following, messaging, wall posting and grid or list display. ButterKnife binds the
 * views in onFinishInflate. Clicks go to handlers here, which forward them to an optional
 * OnHeaderViewListener, and several handlers pick a different callback depending on
 * isCurrentProfile. The setters and handlers share that flag and isWallPrivate, so
 * setIsCurrentUserProfile should run before setIsWallPrivate and before any click.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;

public class HeaderProfileView extends LinearLayout {
    /**
     * May stay null. Every handler checks it before calling, so clicks are ignored until
     * setOnHeaderViewListener is called.
     */
    private OnHeaderViewListener mListener;

    @InjectView(R.id.header_logo)
    ImageView profile_image;
    @InjectView(R.id.header_logo_verified)
    ImageView profile_verified;
    @InjectView(R.id.profile_name)
    TextView mName;
    @InjectView(R.id.profile_bio)
    TextView mBio;
    @InjectView(R.id.friend)
    TextView friend;
    @InjectView(R.id.follow)
    TextView follow;
    @InjectView(R.id.follower_count)
    TextView follower_count;
    @InjectView(R.id.friend_count)
    TextView friend_count;
    @InjectView(R.id.follower_count_layout)
    LinearLayout follower_count_layout;
    @InjectView(R.id.friend_count_layout)
    LinearLayout friend_count_layout;
    @InjectView(R.id.message)
    ImageView message;
    @InjectView(R.id.switch_grid)
    ImageView switch_grid;
    @InjectView(R.id.switch_list)
    ImageView switch_list;
    @InjectView(R.id.post_to_profile)
    TextView mPostFriendWallTextView;

    /**
     * Kept from the constructor and used for strings by setIsFollow and the FRIEND case of
     * setFriendStatus; the other methods call getContext() instead.
     */
    private Context context = null;
    private boolean isWallPrivate = false;

    public HeaderProfileView(Context context) {
        super(context);
        this.context = context;
    }

    public HeaderProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HeaderProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this, this);
    }

    public interface OnHeaderViewListener {
        public void onAddFriendClicked(View v);

        public void onFollowClicked(View v);

        public void onFollowerCountClicked(View v);

        public void onFriendCountClicked(View v);

        public void onFindFriendsClicked(View v);

        public void onAboutClicked(View v);

        public void onEditProfileClicked(View v);

        public void onMessageClicked(View v);

        public void onSwitchListClicked(View v);

        public void onSwitchGridClicked(View v);

        public void onPostOnFriendWallClicked(View v);
    }

    public void setOnHeaderViewListener(OnHeaderViewListener mListener) {
        this.mListener = mListener;
    }

    @OnClick(R.id.friend)
    public void onFriendClicked(View v) {
        if (mListener != null) {
            // On one's own profile, setIsCurrentUserProfile restyles this button as Find Friends,
            // so the click is reported as onFindFriendsClicked; otherwise it is reported as
            // onAddFriendClicked.
            if (isCurrentProfile)
                mListener.onFindFriendsClicked(v);
            else
                mListener.onAddFriendClicked(v);
        }
    }

    @OnClick(R.id.follow)
    public void onFollowClicked(View v) {
        if (mListener != null) {
            // Same split for the follow button, which reads Edit Profile on one's own profile:
            // true calls onEditProfileClicked, false calls onFollowClicked.
            if (isCurrentProfile)
                mListener.onEditProfileClicked(v);
            else
                mListener.onFollowClicked(v);
        }
    }

    @OnClick(R.id.follower_count_layout)
    public void onFollowerCountClicked(View v) {
        if (mListener != null)
            mListener.onFollowerCountClicked(v);
    }

    @OnClick(R.id.friend_count_layout)
    public void onFriendCountClicked(View v) {
        if (mListener != null)
            mListener.onFriendCountClicked(v);
    }

    @OnClick(R.id.message)
    public void onMessageClicked(View v) {
        if (mListener != null)
            mListener.onMessageClicked(v);
    }

    @OnClick(R.id.info_about)
    public void onAboutClicked(View v) {
        if (mListener != null)
            mListener.onAboutClicked(v);
    }

    @OnClick(R.id.switch_list)
    public void onSwitchListClicked(View v) {
        // The icons are swapped before the listener is told, so the header shows the new mode even
        // when no listener is set.
        switch_grid.setImageResource(R.drawable.grid_view_inactive);
        switch_list.setImageResource(R.drawable.list_view_active);
        if (mListener != null)
            mListener.onSwitchListClicked(v);
    }

    @OnClick(R.id.switch_grid)
    public void onSwitchGridClicked(View v) {
        switch_grid.setImageResource(R.drawable.grid_view_active);
        switch_list.setImageResource(R.drawable.list_view_inactive);
        if (mListener != null)
            mListener.onSwitchGridClicked(v);
    }

    @OnClick(R.id.post_to_profile)
    public void onPostOnFriendWallClicked(View v) {
        // A click is forwarded only when all three conditions hold, for example on another user's
        // wall with isWallPrivate false and a listener set. Otherwise the click is dropped.
        if (!isWallPrivate && !isCurrentProfile && mListener != null)
            mListener.onPostOnFriendWallClicked(v);
    }

    /**
     * False until setIsCurrentUserProfile runs. Read by the friend, follow and post handlers and
     * by setIsWallPrivate.
     */
    private boolean isCurrentProfile = false;

    /**
     * Each property flips between two values. true gives the following text, check icon,
     * green-to-white color and green border; false gives the follow text, plus icon, white text
     * and green fill. Calling this after setIsCurrentUserProfile(true, ...) replaces the Edit
     * Profile look.
     */
    public void setIsFollow(boolean isFollow) {
        follow.setText(isFollow ? context.getString(R.string.following) : context.getString(R.string.follow));
        follow.setCompoundDrawablesWithIntrinsicBounds(isFollow ? R.drawable.small_check : R.drawable.small_plus, 0, 0, 0);
        follow.setTextColor(isFollow ? getResources().getColor(R.color.color_selector_green_to_white) : getResources().getColor(R.color.white));
        follow.setBackgroundResource(isFollow ? R.drawable.button_border_green : R.drawable.button_fill_green);
    }

    /**
     * Writes the same TextView as setFollowerCount, but takes an int; whichever call comes last
     * wins.
     */
    public void setFollowNumber(int followNumber) {
        follower_count.setText(Utils.coolFormat(followNumber, 0));
    }

    public void setIsCurrentUserProfile(boolean isCurrentProfile, boolean isAcceptFriendRequest, boolean isAlreadyFriend) {
        this.isCurrentProfile = isCurrentProfile;

        // For another user, the friend-count area shows only when isAcceptFriendRequest is true,
        // and the friend button shows when either flag is true. For example, (false, false, true)
        // hides the count but shows the button, and (false, false, false) hides both.
        if (!isCurrentProfile) {
            friend_count_layout.setVisibility(isAcceptFriendRequest ? View.VISIBLE : View.GONE);
            follower_count_layout.setVisibility(View.VISIBLE);
            follow.setVisibility(View.VISIBLE);
            setAddFriendEnable(isAcceptFriendRequest || isAlreadyFriend ? true : false);
        } else {
            // For one's own profile, both buttons are restyled in place: follow becomes a gray
            // Edit Profile button and friend a green Find Friends button, both without icons.
            // Tapping the picture also reports onEditProfileClicked.
            follow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            follow.setText(getContext().getString(R.string.edit_profile));
            follow.setBackgroundResource(R.drawable.button_fill_gray);
            follow.setTextColor(getResources().getColor(R.color.white));
            friend.setText(getContext().getString(R.string.find_friends));
            friend.setBackgroundResource(R.drawable.button_fill_green);
            friend.setTextColor(getResources().getColor(R.color.white));
            friend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            profile_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onEditProfileClicked(v);
                }
            });
            friend_count_layout.setVisibility(View.VISIBLE);
            follower_count_layout.setVisibility(View.VISIBLE);
        }
    }

    public void setFriendCount(long friendCount) {
        friend_count.setText(Utils.coolFormat(friendCount, 0));
    }

    public void setFollowerCount(long followerCount) {
        follower_count.setText(Utils.coolFormat(followerCount, 0));
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setBio(String bio) {
        // Null or an empty string hides the bio view before the text is set.
        if (bio == null || "".equals(bio))
            mBio.setVisibility(View.GONE);
        mBio.setText(bio);
    }

    public void setIsVerifiedProfile(boolean isVerifiedProfile) {
        // Shares profile_verified with setIsCharityProfile, and resource 0 clears the image, so
        // the last call decides the badge. For example, verified true followed by charity false
        // leaves no badge.
        profile_verified.setImageResource(isVerifiedProfile ? R.drawable.image_verified : 0);
    }

    public void setIsCharityProfile(boolean isCharityProfile) {
        profile_verified.setImageResource(isCharityProfile ? R.drawable.image_charity : 0);
    }

    public void setFriendStatus(FriendStatus friendStatus) {
        // A null friendStatus throws NullPointerException here. Each case sets text, left icon,
        // text color and background together, so a status change fully replaces the previous look.
        switch (friendStatus) {
            case FRIEND:
                friend.setText(context.getString(R.string.friend));
                friend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_check, 0, 0, 0);
                friend.setTextColor(getResources().getColor(R.color.color_selector_green_to_white));
                friend.setBackgroundResource(R.drawable.button_border_green);
                break;
            case PENDING:
                friend.setText(getContext().getString(R.string.respond));
                friend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                friend.setTextColor(getResources().getColor(R.color.white));
                friend.setBackgroundResource(R.drawable.button_fill_green);
                break;
            case SENT:
                friend.setText(getContext().getString(R.string.request_sent));
                friend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                friend.setTextColor(getResources().getColor(R.color.white));
                friend.setBackgroundResource(R.drawable.button_fill_gray);
                break;
            case NOT_FRIEND:
                friend.setText(getContext().getString(R.string.add_friend));
                friend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_plus, 0, 0, 0);
                friend.setTextColor(getResources().getColor(R.color.white));
                friend.setBackgroundResource(R.drawable.button_fill_green);
                break;
        }
    }

    public void setAddFriendEnable(boolean isAddFriendEnable) {
        friend.setVisibility(isAddFriendEnable ? View.VISIBLE : View.GONE);
    }

    public View getAddFriendView() {
        return friend;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        // Loading into profile_image is delegated to Utils.setImageUser, with R.drawable.user as
        // the resource argument. Nothing is loaded when getContext() returns null.
        if (getContext() != null) {
            Utils.setImageUser(getContext(), profile_image, profileImageUrl, true, R.drawable.user);
        }
    }

    public void setMessageEnable(boolean isUserProfile, boolean isMessageEnable, boolean isFriend) {
        // The enabled icon shows only when this is not the user's own profile and messaging is
        // allowed or the users are friends. (false, false, true) gives the enabled icon and (true,
        // true, true) the disabled one. Only the icon changes; clicks still reach
        // onMessageClicked.
        message.setImageResource(!isUserProfile && (isMessageEnable || isFriend) ? R.drawable.profile_message : R.drawable.profile_message_disable);
    }

    public void setIsWallPrivate(boolean isWallPrivate, String firstname) {
        // The flag is stored even on one's own profile. The branch reads isCurrentProfile, so
        // setIsCurrentUserProfile must run first.
        this.isWallPrivate = isWallPrivate;
        if (isCurrentProfile)
            mPostFriendWallTextView.setVisibility(View.GONE);
        else {
            mPostFriendWallTextView.setVisibility(isWallPrivate ? View.GONE : View.VISIBLE);
            // Replaces the {0} placeholder in post_on_x_feed with firstname. String.replace throws
            // NullPointerException if firstname is null.
            mPostFriendWallTextView.setText(getContext().getString(R.string.post_on_x_feed).replace("{0}", firstname));
        }
    }

    /**
     * true marks list active and grid inactive, and false does the reverse, matching the icons the
     * two switch click handlers set.
     */
    public void setSwitchTypeImageResource(boolean display_list) {
        switch_grid.setImageResource(display_list ? R.drawable.grid_view_inactive : R.drawable.grid_view_active);
        switch_list.setImageResource(display_list ? R.drawable.list_view_active : R.drawable.list_view_inactive);
    }

    public enum FriendStatus {
        FRIEND,
        PENDING,
        SENT,
        NOT_FRIEND
    }
}
