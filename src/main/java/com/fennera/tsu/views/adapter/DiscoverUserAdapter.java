/*
 * Shows suggested users with name, verification badge, handle, avatar and a follow button, each
 * taken from a JSON object. getView reuses rows through a ViewHolder in the view tag and rebinds
 * both click handlers every time: the follow button goes to the suggester listener and the row
 * itself to the item listener. Count comes from the list passed in, and the position serves as the
 * item id.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.views.adapter.listener.OnSuggesterClickListener;

import java.util.List;

import org.json.JSONObject;

public class DiscoverUserAdapter extends ArrayAdapter<JSONObject> {

	private Activity context;
	private LayoutInflater inflater;
	private List<JSONObject> usersList;
	private OnSuggesterClickListener listener;
	private OnItemClickListener<JSONObject> clickListener;

	public DiscoverUserAdapter(Activity context, OnSuggesterClickListener listener, OnItemClickListener<JSONObject> clickListener, List<JSONObject> list) {
		super(context, R.layout.item_discover_users, list);
		// The inflater is built once here and reused for every new row.
		inflater = LayoutInflater.from(context);
		this.usersList = list;
		this.context = context;
		this.clickListener = clickListener;
		this.listener = listener;
	}
	
	
	@Override
	public int getCount() {
		// Reads the size from usersList rather than from the superclass.
		return usersList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items move.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
	    if (convertView == null) {
	      holder = new ViewHolder();
	      convertView = inflater.inflate(R.layout.item_discover_users, parent, false);
	      holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
	      holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
	      holder.follow = (ImageView) convertView.findViewById(R.id.followBtn);
	      holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
	      holder.divider = (View) convertView.findViewById(R.id.divider_bottom);
	      convertView.setTag(holder);
	    } else {
	      holder = (ViewHolder) convertView.getTag();
	    }
	    
	    holder.textView1.setText(getItem(position).optString("full_name"));
	    // The badge accepts a numeric or a boolean flag: optInt returns 1 for a numeric 1, and
	    // optBoolean returns true for a boolean true, so {"verified_status":1} and
	    // {"verified_status":true} both get image_verified, while 2 gets image_charity. Any other
	    // value clears all compound drawables, so a recycled row drops a badge left by another
	    // user.
	    if (getItem(position).optInt("verified_status") == 1 || getItem(position).optBoolean("verified_status"))
	    	holder.textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.image_verified, 0);
	     else if (getItem(position).optInt("verified_status") == 2) 
	    	holder.textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.image_charity, 0);
	     else
	    	holder.textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	     
	     
	    holder.textView2.setText("@" + getItem(position).optString("username"));
	    Utils.setImageUser(context.getApplicationContext(), holder.imageView, getItem(position).optString("profile_picture_url"));
	    // "is_following" true picks follow_add, otherwise follow; a missing key counts as false.
	    holder.follow.setImageResource(getItem(position).optBoolean("is_following") ? R.drawable.follow_add : R.drawable.follow) ;
	    holder.follow.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View view) {
	    		// Passes the follow button view along with the item, which is read by position at
	    		// click time.
	    		listener.onFollowClicked(holder.follow, getItem(position));
	    	}
	    });
	    
	    convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The row click reports the item at this position to the item listener, separately
				// from the follow button.
				clickListener.onItemClicked(getItem(position));
			}
		});
		
		 return convertView;
	}

	static class ViewHolder {
		View divider;
		TextView textView1;
		TextView textView2;
		ImageView follow;
		ImageView imageView;
	}

}
