/*
 * Builds and shows an AlertDialog whose title, message and OK label are resource strings read
 * through the given context. getInstance makes a new helper on every call, so callers share no
 * state, and the helper only shows dialogs.
 */
package com.welrivia.helper;

import android.content.Context;

import com.welrivia.messenger.R;
import com.welrivia.ui.ActionBar.AlertDialog;

/**
 * Shows short information dialogs.
 */
public class DialogHelper {

    private final Context context;

    private DialogHelper(Context context) {
        this.context = context;
    }

    public static DialogHelper getInstance(Context context) {
        return new DialogHelper(context);
    }

    public void showInfo(int titleRes, int textRes) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(titleRes))
                .setMessage(context.getString(textRes))
                .setPositiveButton(context.getString(R.string.OK), null)
                .show();
    }
}
