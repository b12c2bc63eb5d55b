/*
 * Builds a settings menu from a list of strings, rendering positions 0 and 3 as section headers
 * and every other position as a clickable entry with a right arrow. The view type drives both the
 * layout that is inflated and which holder fields are filled. getViewTypeCount lets the list
 * recycle each kind separately.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;

import java.util.List;

public class CustomSettingsAdapter extends ArrayAdapter<String> {

	/**
	 * Must be an Activity, since getView casts it to one to get the inflater.
	 */
	private final Context context;
	private final List<String> drawerItemList;
	private final int layoutResID;
	
	public CustomSettingsAdapter(Context context, int layoutResourceID, List<String> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		DrawerItemHolder drawerHolder;

		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();
			
			// Header holders leave arrow_image null; the arrow is touched only for type 1, whose
			// recycled views always come from the type-1 layout.
			if(getItemViewType(position) == 0){
				view = inflater.inflate(R.layout.item_header_settings, parent, false);
				drawerHolder.ItemName = (TextView) view.findViewById(R.id.header_settings);
			} else {
				view = inflater.inflate(R.layout.item_custom_settings, parent, false);
				drawerHolder.ItemName = (TextView) view.findViewById(R.id.settings_menu_item);
				drawerHolder.arrow_image = (ImageView)view.findViewById(R.id.right_arrow);
			}
				

			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}
		
		if(getItemViewType(position) == 1)
		{
			// The entry at position 9 is shown without an arrow.
			if(position==9)
				drawerHolder.arrow_image.setVisibility(View.GONE);
			else
				drawerHolder.arrow_image.setVisibility(View.VISIBLE);
				
		}
		drawerHolder.ItemName.setText(drawerItemList.get(position));

		return view;
	}

	private static class DrawerItemHolder {
		TextView ItemName;
		ImageView arrow_image;
	}
	
	@Override
	public boolean isEnabled(int position) {
		
		// Headers return false, so only entries react to taps.
		return getItemViewType(position) == 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		 // Position 3 gives type 0, a header; position 4 gives type 1, an entry.
		 return position == 0 || position == 3 ? 0 : 1;
		
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
