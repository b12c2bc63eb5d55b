/*
 * Callbacks for actions on a contact row, each given the MyContact: opening the profile, inviting,
 * following through the tapped ImageView, and the two group invite actions.
 */
package com.fennera.tsu.views.adapter.listener;

import android.view.View;
import android.widget.ImageView;

import com.fennera.tsu.api.model.MyContact;

public interface OnContactClickListener {
	public void onProfileClick(MyContact myContact);
	public void onInviteClick(View v, MyContact myContact);
	public void onFollowClick(ImageView v, MyContact myContact);
	public void onGroupInviteClick(View v, MyContact myContact);
	public void onGroupInviteViaClick(View v, MyContact myContact);
}
