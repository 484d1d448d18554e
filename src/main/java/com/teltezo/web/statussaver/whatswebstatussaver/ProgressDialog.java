/*
 * Builds an alert dialog with a loading message and an indeterminate spinner; as a DialogFragment
 * it is shown and dismissed by its host through the fragment manager, which also rebuilds it when
 * the activity is recreated.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * Spinner shown while a story screen scans its folder.
 */
public class ProgressDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Loading...")
                .setView(new ProgressBar(getActivity()))
                .create();
    }
}
