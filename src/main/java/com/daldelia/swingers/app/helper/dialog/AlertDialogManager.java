/*
 * Builds and shows an AlertDialog with the given title and message and one positive button
 * labelled with the app_ok string, whose click just dismisses it.
 */
package com.daldelia.swingers.app.helper.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.daldelia.swingers.app.R;

/**
 * A plain message dialog with an OK button.
 */
public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
