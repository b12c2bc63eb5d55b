/*
 * Merges three lists into one run of positions: memberships first, then memberships waiting for
 * approval, then suggested groups. Each position is bound to a group row whose buttons depend on
 * which list it came from and on pending mode. Every setter copies its list and redraws
 * everything, so later changes to the caller's list are not shown. One listener per row tells
 * join, dismiss and row taps apart by view id and forwards them with the row's membership and
 * group.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.shared.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Group rows below an optional header: the user's memberships, then the memberships of groups
 * waiting for approval, then suggested groups. A row opens its group; a suggested group can also be
 * joined or dismissed. In pending mode the memberships are invitations, each with join and dismiss
 * buttons; an admin invitation gets a respond button. The lists are copied when set.
 */
public class GroupsAdapter extends HeaderRecyclerViewAdapter {
    private final Activity activity;
    private final boolean pending;
    /**
     * All three lists start empty, so counting and binding work before any setter runs.
     */
    private List<Membership> memberships = new ArrayList<>();
    private List<Membership> waitingApprovalMemberships = new ArrayList<>();
    private List<Group> suggestedGroups = new ArrayList<>();
    private OnGroupItemListener listener;

    public GroupsAdapter(Activity activity) {
        this(activity, false);
    }

    public GroupsAdapter(Activity activity, boolean pending) {
        this.activity = activity;
        this.pending = pending;
    }

    public void setListener(OnGroupItemListener listener) {
        this.listener = listener;
    }

    public void setMemberships(List<Membership> memberships) {
        this.memberships = new ArrayList<>(memberships);
        notifyDataSetChanged();
    }

    public void setWaitingApprovalMemberships(List<Membership> memberships) {
        this.waitingApprovalMemberships = new ArrayList<>(memberships);
        notifyDataSetChanged();
    }

    public void setSuggestedGroups(List<Group> groups) {
        this.suggestedGroups = new ArrayList<>(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getBasicItemCount() {
        return memberships.size() + waitingApprovalMemberships.size() + suggestedGroups.size();
    }

    @Override
    public int getBasicItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        int m = memberships.size();
        int w = waitingApprovalMemberships.size();
        // With 2 memberships, 1 waiting and 3 suggested groups, positions 0–1 are memberships,
        // position 2 is waiting index 0, and positions 3–5 are suggested indices 0–2.
        final Membership membership = position < m ? memberships.get(position)
                : position < m + w ? waitingApprovalMemberships.get(position - m) : null;
        final Group group = membership != null ? membership.getGroup() : suggestedGroups.get(position - m - w);
        // Only a membership can carry an admin invitation, so suggested groups are never treated
        // as one.
        boolean adminInvitation = membership != null && membership.hasAnAdminInvitation();

        holder.name.setText(group.getName());
        // An unpublished group shows the pending approval text instead of its member count.
        holder.members.setText(group.isPublished()
                ? activity.getResources().getQuantityString(R.plurals.members_count, group.getMembersCount(), group.getMembersCount())
                : activity.getString(R.string.pending_tsu_approval));
        Utils.setImageGroup(activity, holder.photo, group.getPictureUrl(), false, R.drawable.group_placeholder);
        // Join shows for suggested groups, for every row in pending mode and for admin
        // invitations. An ordinary membership outside pending mode has no join button.
        holder.join.setVisibility(membership == null || pending || adminInvitation ? View.VISIBLE : View.GONE);
        // Respond for an admin invitation, join for any other membership or for a suggested group
        // with "open" visibility, and request to join for other suggested groups.
        holder.join.setText(adminInvitation ? R.string.respond
                : membership != null || "open".equals(group.getVisibility()) ? R.string.join : R.string.request_join);
        // Dismiss shows only for suggested groups and in pending mode.
        holder.dismiss.setVisibility(membership == null || pending ? View.VISIBLE : View.GONE);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The row itself has neither button id, so its tap reaches the membership branch
                // or the discover branch.
                if (v.getId() == R.id.btn_accept) {
                    listener.onJoinButtonClicked(membership, group);
                } else if (v.getId() == R.id.btn_decline) {
                    listener.onDismissButtonClicked(membership, group);
                } else if (membership != null) {
                    listener.onMembershipClicked(membership);
                } else {
                    listener.onDiscoverGroupClicked(group);
                }
            }
        };
        holder.itemView.setOnClickListener(onClick);
        holder.join.setOnClickListener(onClick);
        holder.dismiss.setOnClickListener(onClick);
    }

    /**
     * membership is null for a suggested group.
     */
    public interface OnGroupItemListener {
        void onMembershipClicked(Membership membership);

        void onDiscoverGroupClicked(Group group);

        void onJoinButtonClicked(Membership membership, Group group);

        void onDismissButtonClicked(Membership membership, Group group);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView members;
        final TextView join;
        final View dismiss;

        GroupViewHolder(View v) {
            super(v);
            photo = (ImageView) v.findViewById(R.id.image_photo);
            name = (TextView) v.findViewById(R.id.text_name);
            members = (TextView) v.findViewById(R.id.text_members);
            join = (TextView) v.findViewById(R.id.btn_accept);
            dismiss = v.findViewById(R.id.btn_decline);
        }
    }
}
