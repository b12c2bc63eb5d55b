/*
 * Progress dialog that draws the app's own layout with a circular indeterminate bar, starting the
 * bar's animation on show and letting it wind down on dismiss.
 */
package com.fennera.tsu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class CustomProgressDialog extends ProgressDialog {

    CircularProgressBar mCircularProgressBar;

    public CustomProgressDialog(Context context) {

        super(context, R.style.NewDialog);

    }



    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.custom_dialog);

        setIndeterminate(true);

        // Looked up only once the content view is set, so this field stays null until onCreate has
        // run.
        mCircularProgressBar = (CircularProgressBar) findViewById(R.id.progress_circular);

    }



    @Override

    public void show() {

        // The null check skips the animation call when show runs before onCreate has found the
        // bar.
        if(mCircularProgressBar!=null){

            ((CircularProgressDrawable) mCircularProgressBar.getIndeterminateDrawable()).start();

        }

        super.show();

    }



    @Override

    public void dismiss() {

        // progressiveStop lets the animation finish gradually instead of halting at once; the
        // check covers a dialog whose bar was never looked up.
        if(mCircularProgressBar!=null){

            ((CircularProgressDrawable) mCircularProgressBar.getIndeterminateDrawable()).progressiveStop();

        }

        super.dismiss();

    }

}
