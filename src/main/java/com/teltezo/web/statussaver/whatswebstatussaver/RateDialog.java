/*
 * Builds a rate prompt as an alert dialog: the positive button opens the app's store page with an
 * ACTION_VIEW intent, and the negative button only closes the dialog because its listener is null.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app; RATE opens the app's store page.
 */
public class RateDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate Us")
                .setMessage("Enjoying the app? Please rate it on the store.")
                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address ends in the running app's package name, so the link follows
                        // the application id instead of a fixed value; startActivity here is the
                        // fragment's own, which needs the fragment to still be attached.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton("LATER", null)
                .create();
    }
}
