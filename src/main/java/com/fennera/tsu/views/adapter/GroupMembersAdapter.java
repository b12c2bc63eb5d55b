/*
 * Binds each GroupUser in the shared list to a member row and sends taps to the listener. A row
 * tap asks to display the member. The more button opens a popup whose three item ids map to
 * display, promote and remove. Each click reads the listener field when it fires, so it can be set
 * after binding; while it is null, taps do nothing.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.GroupUser;
import com.fennera.tsu.shared.Utils;

import java.util.List;

/**
 * Member rows of a group below an optional header. A row shows the member's profile; in edit mode
 * its more button opens a popup to show, promote or remove the member. The list is held by
 * reference, so callers that change it notify the adapter.
 */
public class GroupMembersAdapter extends HeaderRecyclerViewAdapter {
    private final Activity activity;
    private final List<GroupUser> users;
    /**
     * Fixed at construction. It only decides whether the more button is visible; its click
     * listener is attached in either mode.
     */
    private final boolean editMode;
    /**
     * May stay null; every callback checks it before use.
     */
    private OnEditPopupItemSelectedListener listener;

    public GroupMembersAdapter(Activity activity, List<GroupUser> users) {
        this(activity, users, false);
    }

    public GroupMembersAdapter(Activity activity, List<GroupUser> users, boolean editMode) {
        this.activity = activity;
        this.users = users;
        this.editMode = editMode;
    }

    public void setListener(OnEditPopupItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getBasicItemCount() {
        return users.size();
    }

    @Override
    public int getBasicItemType(int position) {
        // Every row has the same type, so any member holder can be reused for any position.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_group_member, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        MemberViewHolder holder = (MemberViewHolder) viewHolder;
        final GroupUser user = users.get(position);
        holder.name.setText(user.getFullname());
        // The username is shown with a leading @.
        holder.username.setText("@" + user.getUsername());
        Utils.setImageUser(activity, holder.picture, user.getPicture());
        // The listener captures the user bound now, so a recycled holder reports its latest user.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDisplayMember(user);
            }
        });
        // GONE keeps the button from being tapped outside edit mode.
        holder.more.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, user);
            }
        });
    }

    private void showPopup(View anchor, final GroupUser user) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        // Ids 0, 1 and 2 are what onMenuItemClick matches on, and the order arguments keep the
        // items in that order.
        popup.getMenu().add(Menu.NONE, 0, 0, R.string.group_member_display);
        popup.getMenu().add(Menu.NONE, 1, 1, R.string.group_member_promote);
        popup.getMenu().add(Menu.NONE, 2, 2, R.string.group_member_remove);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The click is reported as handled even when there is no listener.
                if (listener == null) return true;
                // Any id other than 0 or 1 falls through to remove.
                if (item.getItemId() == 0) listener.onDisplayMember(user);
                else if (item.getItemId() == 1) listener.onPromoteMember(user);
                else listener.onRemoveMember(user);
                return true;
            }
        });
        popup.show();
    }

    public interface OnEditPopupItemSelectedListener {
        void onDisplayMember(GroupUser user);

        void onPromoteMember(GroupUser user);

        void onRemoveMember(GroupUser user);
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView username;
        final View more;

        MemberViewHolder(View v) {
            super(v);
            // Holder fields are looked up once per inflated row, and binding only sets their
            // contents.
            picture = (ImageView) v.findViewById(R.id.imageView1);
            name = (TextView) v.findViewById(R.id.textView1);
            username = (TextView) v.findViewById(R.id.textView2);
            more = v.findViewById(R.id.moreActionsBtn);
        }
    }
}
