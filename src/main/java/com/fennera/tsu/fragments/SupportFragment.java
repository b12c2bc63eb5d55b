/*
 * Builds a one-field alert dialog in code. On Send, it passes the typed text and the beta flag
 * from its arguments to Utils.sendMailSupport.
 */
package com.fennera.tsu.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;

/**
 * Support dialog from the settings screen: the user describes the problem, and the text goes into
 * a support e-mail (Utils.sendMailSupport), addressed to the beta team when the flag is set.
 */
public class SupportFragment extends DialogFragment {

    private static final String KEY_BETA = "beta";

    /**
     * The flag goes into the arguments, which the framework keeps when it recreates the dialog.
     */
    public static DialogFragment newInstance(boolean beta) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_BETA, beta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        text.setHint(R.string.support_dialog_hint);
        // Cancel has a null listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tsu_support_subject)
                .setView(text)
                .setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when Send is tapped and sent as typed, empty or not.
                        Utils.sendMailSupport(getActivity(), text.getText().toString(), getArguments().getBoolean(KEY_BETA));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
