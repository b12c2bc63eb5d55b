/*
 * Shows a filterable contact list where each contact either lacks an app user and can be invited,
 * or has one and can be followed, opened or toggled for a group invite depending on isForGroup.
 * Display reads from filteredData, which starts as the constructor's list and is replaced by
 * ItemFilter with a name-matched copy of originalData. Invites are recorded through
 * setUserInvited, which rebinds rows so the icon of an invited contact turns to contact_ok and its
 * row handler is removed.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.MyContact;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnContactClickListener;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<MyContact> implements Filterable{
	
	/**
	 * A single filter instance, so getFilter returns the same object on every call.
	 */
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Shares the constructor's list until the first filter result replaces it; getCount and
	 * getItem both read from it.
	 */
	private List<MyContact> filteredData = null;
	private List<MyContact> originalData = null;
	private final Activity context;
	private final OnContactClickListener listener;
	/**
	 * Membership is checked with contains, so it relies on MyContact's equals.
	 */
	private final List<MyContact> usersInvited = new ArrayList<MyContact>();
	private boolean isForGroup = false;
	
	public ContactAdapter(Activity context, List<MyContact> items, OnContactClickListener listener, boolean isForGroup) {
		super(context, R.layout.item_search, items);
		this.context = context;
		this.originalData = items;
		this.filteredData = items;
		this.listener = listener;
		this.isForGroup = isForGroup;
	}
	
	@Override
	public int getCount() {
		return filteredData.size();
	}
	
	@Override
	public MyContact getItem(int position) {
		return this.filteredData.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_contact, null);
			
			ChildViewHolder holder = new ChildViewHolder();
			holder.profile = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
			holder.follow = (ImageView) rowView.findViewById(R.id.follow);
			holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
			rowView.setTag(holder);
		}
		
		final ChildViewHolder holder = (ChildViewHolder) rowView.getTag();
		
		final MyContact contact = getItem(position);
		
		// A recycled row may carry a follow handler from a followed-user binding, so it is cleared
		// before the branch decides whether to set one.
		holder.follow.setOnClickListener(null);
		holder.follow.setClickable(false);
		
		if(contact.getUser() == null){
			
			holder.profile.setImageResource(R.drawable.user);
			holder.textView1.setText(contact.getName());
			holder.textView2.setVisibility(View.GONE);
			holder.textView2.setText("");
			holder.follow.setImageResource(usersInvited.contains(contact) ? R.drawable.contact_ok : R.drawable.contact_add);
			rowView.setOnClickListener(usersInvited.contains(contact) ? null : new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isForGroup) {
						listener.onGroupInviteViaClick(v, contact);
					} else {
						listener.onInviteClick(v, contact);
					}
				}
			});
			
			// This is the row handler left in place: it passes the follow icon, not the row, to
			// the listener, and an already invited contact gets no handler at all.
			rowView.setOnClickListener(!usersInvited.contains(contact) ? new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isForGroup) {
							listener.onGroupInviteViaClick(holder.follow, contact);
						} else {
							listener.onInviteClick(holder.follow, contact);
						}
					}
				}
				
			: null);
			
		} else {
			
			Utils.setImageUser(context, holder.profile, contact.getUser().getProfile_picture_url(), false, R.drawable.user);
			holder.textView1.setText(contact.getUser().getFull_name());
			holder.textView2.setText("@" + contact.getUser().getUsername());
			holder.textView2.setVisibility(View.VISIBLE);
			
			if (isForGroup) {
				
				// In group mode the icon shows contact_ok when the user is invited and is cleared
				// with resource 0 otherwise.
				holder.follow.setImageResource(contact.getUser().is_invited() ? R.drawable.contact_ok : 0);
				
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The icon is picked from the state before toggling, then the flag is
						// flipped. An uninvited user gets contact_ok and becomes invited before
						// the listener is called.
						holder.follow.setImageResource(contact.getUser().is_invited() ? 0 : R.drawable.contact_ok);
						contact.getUser().setIs_invited(!contact.getUser().is_invited());
						listener.onGroupInviteClick(v, contact);
					}
				});
				
			} else {
				
				if(contact.getUser().is_followed()){
					
					contact.getUser().setIs_followed(true);
					holder.follow.setImageResource(R.drawable.contact_ok);
					
				} else {
					
					holder.follow.setImageResource(R.drawable.contact_add);
				}

				holder.follow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onFollowClick((ImageView) v, contact);
					}
				});
				
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The contact is read from filteredData at click time using the bound
						// position.
						listener.onProfileClick(getItem(position));
					}
				});
			}
				
		}

		return rowView;

	}
	
	/**
	 * Adding to the set and then notifying makes every visible row rebind against the new invited
	 * set.
	 */
	public void setUserInvited(MyContact userInvited) {
		this.usersInvited.add(userInvited);
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private class ItemFilter extends Filter {

		/**
		 * Always reads originalData, so an earlier filter never narrows a later one. Matching is a
		 * case-insensitive substring test on getName: "ann" matches "Joanna", and an empty
		 * constraint keeps every contact in a new list.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			final List<MyContact> list = originalData;

			int count = list.size();
			final ArrayList<MyContact> nlist = new ArrayList<MyContact>(count);

			MyContact filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);
				if(filterableString.getName().toLowerCase().contains(filterString))
					nlist.add(filterableString);
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replacing filteredData and then notifying makes getCount and getItem switch to the
			// matched contacts.
			filteredData = (ArrayList<MyContact>) results.values;
			notifyDataSetChanged();
		}

	}
	
	static class ChildViewHolder {
		ImageView profile;
		ImageView follow;
		TextView textView1;
		TextView textView2;
	}
	
}
