/*
 * Static helpers that build the streamer's alerts from the caller's Activity and show them at
 * once, each with a single OK button.
 */
package com.welrivia.live2.dialog;

import android.app.Activity;

import com.welrivia.live2.interfaces.ILiveRtmpStreamer;
import com.welrivia.messenger.R;
import com.welrivia.ui.ActionBar.AlertDialog;

/**
 * The streamer screen's dialogs.
 */
public class Dialogs {

    /** Tells that the broadcast needs permissions; its button leads to the app's settings. */
    public static void liveRtmpSettingsDialog(Activity activity, String title, String message, final ILiveRtmpStreamer view) {
        // OK reports through view.onLiveRtmpDialogClick, so the streamer view decides what happens
        // next.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.OK), (dialog, which) -> view.onLiveRtmpDialogClick())
                .show();
    }

    /**
     * Unlike the other helper, this one returns the shown dialog, so the caller can keep it and
     * dismiss it later. Its OK button has no listener.
     */
    public static AlertDialog connectionLostDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.OK), null)
                .show();
    }
}
