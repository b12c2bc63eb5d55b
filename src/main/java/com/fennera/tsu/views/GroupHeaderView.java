/*
 * Shows a group's header: photo, member and friend counts, charity, owner, description, a join or
 * invite button, tab buttons for grid, list and members, and a settings popup. After inflation
 * onFinishInflate binds the views; setData then takes the membership and group, keeps them for the
 * click handlers, and sets each view's visibility, text and enabled state from them. The first
 * setData also picks a default tab; tab clicks later change it, and setIsEmpty combines with the
 * selected tab to show or hide the empty-posts panel. Clicks are reported through the
 * onButtonsClicked listener, which may be absent.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.shared.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupHeaderView extends LinearLayout {

    @InjectViews({R.id.sep1, R.id.sep2, R.id.sep3}) List<View> sepViews;
    @InjectViews({R.id.sep_top, R.id.sep_bot}) List<View> sepTopBotViews;
    @InjectView(R.id.image_photo) ImageView photoImageView;
    @InjectView(R.id.text_members) TextView membersTextView;
    @InjectView(R.id.text_charity) TextView charityTextView;
    @InjectView(R.id.text_owner) TextView ownerTextView;
    @InjectView(R.id.text_desc) TextView descTextView;
    @InjectView(R.id.btn_request_or_invite) TextView requestOrInviteTextView;
    @InjectView(R.id.btn_settings) View settingsView;
    @InjectView(R.id.btn_grid) ImageView gridButtonView;
    @InjectView(R.id.btn_list) ImageView listButtonView;
    @InjectView(R.id.btn_members) ImageView membersButtonView;
    @InjectView(R.id.btn_post) ImageView postButtonView;
    @InjectView(R.id.empty_group) LinearLayout empty_group;
    @InjectView(R.id.text_snack_top) TextView snackTopTextView;
    /**
     * Receiver of the button events; each handler checks it for null, so without one a click
     * changes only this view's own display.
     */
    private onButtonsClicked listener;
    /**
     * Null until the first setData picks a default; after that only tab clicks with a listener set
     * change it.
     */
    private Tab tabSelected;
    /**
     * Set by setIsEmpty; it shows the empty panel only together with the grid or list tab.
     */
    private boolean userHasNoPost;

    public GroupHeaderView(Context context) {
        super(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Kept by setData for the click handlers; membership may be null.
     */
    private Membership membership;
    private Group group;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the annotated fields; setData and the handlers use them, so setData must not be
        // called before inflation finishes.
        ButterKnife.inject(this, this);
    }

    public void setData(@Nullable Membership membership, @NotNull Group group) {
        this.membership = membership;
        this.group = group;

        final boolean userIsInTheGroup = membership != null && membership.isUserMemberOfTheGroup();
        final boolean userIsInTheGroupAndPublished = userIsInTheGroup && group.isPublished();
        final boolean isPublicGroup = "open".equals(group.getVisibility());

        displaytabs(membership, group);

        snackTopTextView.setVisibility(membership != null && membership.hasAnAdminInvitation() ? VISIBLE : GONE);
        // The button hides only while the invitation banner is shown to someone not yet a member,
        // so the banner takes its place.
        requestOrInviteTextView.setVisibility(snackTopTextView.getVisibility() == VISIBLE && !userIsInTheGroup ? GONE : VISIBLE);
        // Disabled for unpublished groups and while the user's request awaits acceptance, so in
        // those states a tap never reaches onRequestOrInviteButtonClicked.
        requestOrInviteTextView.setEnabled(group.isPublished() && (membership == null || !membership.isUserWaitToBeAcccepted()));
        // A left icon is set only for members of a published group; 0 leaves every side without a
        // drawable.
        requestOrInviteTextView.setCompoundDrawablesWithIntrinsicBounds(userIsInTheGroupAndPublished ? R.drawable.image_addmessage : 0, 0, 0, 0);

        // Branches are tried in order: with membership null and an open, published group the first
        // three fail and the fourth gives Join, while a group that is not open and has no pending
        // request falls through to Request join.
        if (userIsInTheGroupAndPublished) {
            requestOrInviteTextView.setText(R.string.invite_friends);
        } else if (!group.isPublished()) {
            requestOrInviteTextView.setText(R.string.pending_tsu_approval);
        } else if (membership != null && membership.isUserWaitToBeAcccepted()) {
            requestOrInviteTextView.setText(R.string.requested);
        } else if (!userIsInTheGroup && (isPublicGroup || (membership != null && membership.isUserHasPendingRequest()))) {
            requestOrInviteTextView.setText(R.string.join);
        } else {
            requestOrInviteTextView.setText(R.string.request_join);
        }

        // The members count comes first, and " - " plus the friends count is appended only when
        // the related count is above zero, each worded by the plural resource for its number.
        String membersText = getResources().getQuantityString(R.plurals.members_count, group.getMembersCount(), group.getMembersCount());
        if (group.getRelatedCount() > 0)
            membersText += " - " + getResources().getQuantityString(R.plurals.friends_count, group.getRelatedCount(), group.getRelatedCount());
        membersTextView.setText(membersText);
        membersTextView.setCompoundDrawablesWithIntrinsicBounds(isPublicGroup ? R.drawable.group_public_icon : R.drawable.group_private_icon, 0, 0, 0);

        // Charity shows only for a charity id above zero and the owner only for open groups with
        // an owner id above zero; their text is set even when hidden.
        charityTextView.setVisibility(group.getCharityId() > 0 ? VISIBLE : GONE);
        charityTextView.setText(group.getCharityName());
        ownerTextView.setVisibility(group.getOwnerId() > 0 && isPublicGroup ? VISIBLE : GONE);
        ownerTextView.setText(group.getOwnerName());
        descTextView.setText(group.getDescription());

        Utils.setImageGroup(getContext(), photoImageView, group.getPictureUrl(), true, 0);
    }

    public Tab getTabSelected() {
        return tabSelected;
    }

    /**
     * Stores whether the user has no posts and recomputes the empty panel at once against the
     * current tab.
     */
    public void setIsEmpty(boolean isEmpty) {
        userHasNoPost = isEmpty;
        updateEmptyPostVisibility();
    }


    @OnClick(R.id.text_snack_top)
    public void onTopSnackClicked() {
        if (listener != null) listener.onDisplayAdminInvitation();
    }

    /**
     * Shared by the header post button and the one inside the empty panel.
     */
    @OnClick({R.id.btn_post, R.id.btn_post_empty})
    void onPostButtonClicked() {
        if (listener != null) listener.onPostButtonClicked();
    }

    /**
     * A member is sent to invite, a user with a pending request accepts it, and anyone else, a
     * null membership included, requests to join.
     */
    @OnClick(R.id.btn_request_or_invite)
    void onRequestOrInviteButtonClicked() {
        if (listener != null) {
            if (membership != null && membership.isUserMemberOfTheGroup())
                listener.onInviteFriendsClicked();
            else if (membership != null && membership.isUserHasPendingRequest())
                listener.onAcceptInvitationClicked();
            else
                listener.onRequestJoinClicked();
        }
    }

    /**
     * The highlight moves even without a listener, but tabSelected and the callback change only
     * when one is set; the empty panel is then recomputed, so switching from list to members hides
     * it even when the user has no posts.
     */
    @OnClick({R.id.btn_grid, R.id.btn_list, R.id.btn_members})
    void onPrivacyRadioButtonClicked(ImageView view) {
        updateTabColor(view);

        if (listener != null) {
            if (view == gridButtonView) {
                tabSelected = Tab.GRID;
                listener.onGridButtonClicked();
            } else if (view == listButtonView) {
                tabSelected = Tab.LIST;
                listener.onListButtonClicked();
            } else if (view == membersButtonView) {
                tabSelected = Tab.MEMBERS;
                listener.onMembersButtonClicked();
            }
        }

        updateEmptyPostVisibility();
    }

    @OnClick(R.id.btn_settings)
    void onMoreOptionsClicked(View view) {
        // Inflated with this view as parent only for its layout parameters and not attached, since
        // the popup window hosts it.
        final View popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.popup_group_settings, this, false);
        final PopupWindow popupWindow = new PopupWindow(popupView);

        final View edit = popupView.findViewById(R.id.edit);
        final View members = popupView.findViewById(R.id.members);
        final View leave = popupView.findViewById(R.id.leave);
        final View report = popupView.findViewById(R.id.report);
        final View memberRequestsContainer = popupView.findViewById(R.id.members_requests_container);
        final TextView memberRequestsCount = (TextView) popupView.findViewById(R.id.members_requests_numbers);
        final View memberRequest = popupView.findViewById(R.id.members_requests);

        // mutate keeps the tint on the badge background from reaching other users of the same
        // drawable.
        memberRequestsCount.getBackground().mutate().setColorFilter(getResources().getColor(R.color.tsu_color), PorterDuff.Mode.SRC_IN);

        // membership is not checked for null here; the settings button is visible only for
        // members, which requires a non-null membership.
        final boolean isAdmin = "admin".equals(membership.getRole());
        edit.setVisibility(isAdmin ? VISIBLE : GONE);
        members.setVisibility(isAdmin ? VISIBLE : GONE);
        // Admins see edit and members, and member requests only when the group is not open; report
        // is shown only to non-admins; leave has no condition.
        memberRequestsContainer.setVisibility(isAdmin && !"open".equals(group.getVisibility()) ? VISIBLE : GONE);
        report.setVisibility(!isAdmin ? VISIBLE : GONE);
        if (!isAdmin) {
            report.setBackgroundResource(R.drawable.selector_transparent_to_gray);
        }

        // Concatenating with an empty string turns the count into a string for display.
        memberRequestsCount.setText("" + group.getRequestsCount());

        // Each popup item notifies the listener, if set, and then dismisses the popup.
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEditGroupPopupButtonClicked();
                popupWindow.dismiss();
            }
        });
        members.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMembersPopupButtonClicked();
                popupWindow.dismiss();
            }
        });
        memberRequest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMemberRequestsPopupButtonClicked();
                popupWindow.dismiss();
            }
        });
        leave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLeavePopupButtonClicked();
                popupWindow.dismiss();
            }
        });
        report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onReportPopupButtonClicked();
                popupWindow.dismiss();
            }
        });

        // Full width below the anchor; focusable and outside-touchable with a transparent
        // background, so a touch outside the popup closes it.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.showAsDropDown(view);
    }

    public void setListener(onButtonsClicked listener) {
        this.listener = listener;
    }

    /**
     * Visible only when the user has no posts and grid or list is selected; members, nothing or no
     * selection hides it.
     */
    private void updateEmptyPostVisibility() {
        empty_group.setVisibility(userHasNoPost && (tabSelected == Tab.GRID || tabSelected == Tab.LIST) ? VISIBLE : GONE);
    }

    /**
     * Grid, list and members share one rule, visible when the group is published and the user is a
     * member or the group is open; post and settings need membership in a published group.
     */
    private void displaytabs(@Nullable Membership membership, @NotNull Group group) {
        final boolean userIsInTheGroup = membership != null && membership.isUserMemberOfTheGroup();
        final boolean isPublicGroup = "open".equals(group.getVisibility());

        gridButtonView.setVisibility((userIsInTheGroup || isPublicGroup) && group.isPublished() ? VISIBLE : GONE);
        listButtonView.setVisibility((userIsInTheGroup || isPublicGroup) && group.isPublished() ? VISIBLE : GONE);
        postButtonView.setVisibility(userIsInTheGroup && group.isPublished() ? VISIBLE : GONE);
        membersButtonView.setVisibility((userIsInTheGroup || isPublicGroup) && group.isPublished() ? VISIBLE : GONE);

        // Middle separators follow the grid button, which always has the same visibility as the
        // other two tab buttons; top and bottom separators copy the members button.
        for (View view : sepViews) {
            view.setVisibility(gridButtonView.getVisibility() == VISIBLE ? VISIBLE : GONE);
        }
        for (View view : sepTopBotViews) {
            view.setVisibility(membersButtonView.getVisibility());
        }

        settingsView.setVisibility(userIsInTheGroup && group.isPublished() ? VISIBLE : GONE);

        // Picks a default tab only once: a layout of "grid" or "list" selects that tab if visible,
        // otherwise members if visible; when every tab is hidden it is NOTHING and nothing is
        // tinted, e.g. a grid layout in a group that is not open, viewed by a non-member.
        if (tabSelected == null) {
            if ("grid".equals(group.getLayout()) && gridButtonView.getVisibility() == VISIBLE) {
                tabSelected = Tab.GRID;
                updateTabColor(gridButtonView);
            } else if ("list".equals(group.getLayout()) && listButtonView.getVisibility() == VISIBLE) {
                tabSelected = Tab.LIST;
                updateTabColor(listButtonView);
            } else if (membersButtonView.getVisibility() == VISIBLE) {
                tabSelected = Tab.MEMBERS;
                updateTabColor(membersButtonView);
            } else {
                tabSelected = Tab.NOTHING;
            }
        }
    }

    /**
     * Clears the tint on all three tab icons, then tints only the chosen one with SRC_IN; mutate
     * keeps the change off other views sharing the drawable.
     */
    private void updateTabColor(ImageView viewSelected) {
        gridButtonView.getDrawable().mutate().clearColorFilter();
        listButtonView.getDrawable().mutate().clearColorFilter();
        membersButtonView.getDrawable().mutate().clearColorFilter();
        viewSelected.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color.tsu_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Events this header reports; the owner registers one implementation through setListener.
     */
    public interface onButtonsClicked {

        void onDisplayAdminInvitation();

        void onInviteFriendsClicked();

        void onRequestJoinClicked();

        void onAcceptInvitationClicked();

        void onGridButtonClicked();

        void onListButtonClicked();

        void onMembersButtonClicked();

        void onPostButtonClicked();

        void onMembersPopupButtonClicked();

        void onEditGroupPopupButtonClicked();

        void onLeavePopupButtonClicked();

        void onReportPopupButtonClicked();

        void onSharePopupButtonClicked();

        void onMemberRequestsPopupButtonClicked();
    }

    /**
     * Tab shown below the header; NOTHING means no tab button is visible.
     */
    public enum Tab {
        GRID,
        LIST,
        MEMBERS,
        NOTHING
    }
}
