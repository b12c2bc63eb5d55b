/*
 * Hosts one MessageConversationFragment in the container layout and titles the toolbar with the
 * current message's full name, falling back to a generic label when there is no current message or
 * its name is empty. Every finish, including the one from back, reports RESULT_CANCELED to the
 * caller.
 */
package com.fennera.tsu.activities.message;

import android.content.Intent;
import android.os.Bundle;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.fragments.MessageConversationFragment;

public class MessageConversationListActivity extends TopToolBarBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_conversation);

		// Only a first launch adds the fragment and sets the title; a recreated activity gets its
		// fragment back from the fragment manager.
		if (savedInstanceState == null) {
			MessageConversationFragment fragment = new MessageConversationFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			
			if(data().getCurrentMessage() != null && !"".equals(data().getCurrentMessage().getFull_name())){
				setToolBarTitle(data().getCurrentMessage().getFull_name());
			}else{
				setToolBarTitle(getString(R.string.message));
			}
		}
	}

	@Override
	public void finish() {
		setResult(RESULT_CANCELED, new Intent());
		super.finish();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
	}
}
