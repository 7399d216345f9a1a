/*
 * Shows a two-button AlertDialog whose title and message are stored in the fragment's arguments.
 * Each button forwards to the hosting activity as a YesNoListener.
 */
package com.daldelia.swingers.app.helper.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daldelia.swingers.app.R;

/**
 * Asks a yes/no question; the answer goes to the activity that shows it, which implements
 * YesNoListener.
 */
public class ChoiceDialogFragment extends DialogFragment {

    public interface YesNoListener {
        void onYes();

        void onNo();
    }

    public static ChoiceDialogFragment newInstance(String title, String message) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Arguments rather than fields, since the framework recreates fragments through the empty
        // constructor and restores only their arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement YesNoListener, or this cast throws ClassCastException
        // when the dialog is built.
        final YesNoListener listener = (YesNoListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYes();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .create();
    }
}
