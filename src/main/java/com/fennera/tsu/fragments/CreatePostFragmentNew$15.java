package com.fennera.tsu.fragments;

import android.content.DialogInterface;

/**
 * Dialog button handler whose only action is to dismiss the dialog it was pressed in.
 */
class CreatePostFragmentNew$15 implements DialogInterface.OnClickListener {
    final CreatePostFragmentNew fragment;

    CreatePostFragmentNew$15(CreatePostFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
