/*
 * Shows a user's profile by placing a NewProfileRecyclerFragment in the content frame, with the
 * toolbar titled "@" plus the "username" extra when one is present. The keyboard is hidden when
 * the screen pauses and when back is pressed, and back simply finishes.
 */
package com.fennera.tsu.activities.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.fragments.NewProfileRecyclerFragment;

public class ProfileNewActivity extends TopToolBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_frame);  
        if(getIntent() != null && getIntent().getStringExtra("username") != null){
            setToolBarTitle("@" + getIntent().getStringExtra("username"));
        }
        if (savedInstanceState == null) OpenProfile();
    }
    
    
    /**
     * Because it replaces rather than adds, calling this again still leaves exactly one profile
     * fragment in the content frame.
     */
    public void OpenProfile(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // Called only on first creation; a recreated activity keeps its restored fragment.
        tx.replace(R.id.content, new NewProfileRecyclerFragment());
        tx.commit();
    } 
    
    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
    }
}
