/*
 * Callbacks for suggested-user rows: follow has two overloads, one for a raw JSON suggestion and
 * one for a SuggestedUser, and add-friend takes the SuggestedUser.
 */
package com.fennera.tsu.views.adapter.listener;

import android.widget.ImageView;

import com.fennera.tsu.webservice.response_class.SuggestedUser;

import org.json.JSONObject;

public interface OnSuggesterClickListener {
	public void onFollowClicked(ImageView followBtn, JSONObject suggster);
	public void onFollowClicked(ImageView followBtn, SuggestedUser suggstedUser);
	public void onAddFriendClicked(ImageView followBtn, SuggestedUser suggstedUser);
}
