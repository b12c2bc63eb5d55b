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
        OpenProfile();
    }
    
    
    public void OpenProfile(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // Replace is called on every onCreate, including recreation, so any restored fragment is
        // swapped for a new one.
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
        // The keyboard is hidden before pausing so it does not stay open over the next screen.
        hideKeyboard();
        super.onPause();
    }
}
