/*
 * Stand-in for the Aviary photo editor's screen (FeatherActivity), which no registry serves. It
 * edits nothing: it returns the image it was given as it is, with "bitmap-changed" false, so the
 * caller goes on with the unedited image.
 */
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()).putExtra("bitmap-changed", false));
        finish();
    }
}
