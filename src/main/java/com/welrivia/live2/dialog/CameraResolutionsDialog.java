/*
 * Shows a single-choice list of camera resolutions labeled width X height, such as 1280X720, with
 * the entry equal to selected already checked. setCameraResolutions must run before the dialog is
 * created, because onCreateDialog reads the list at that point. A click passes the picked
 * Resolution to LiveRtmpStreamerFragment.sendBroadcastResolution and then closes the dialog.
 */
package com.welrivia.live2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.welrivia.live2.rtmp_streamer.LiveRtmpStreamerFragment;

import io.antmedia.android.broadcaster.model.Resolution;

import java.util.ArrayList;

/**
 * Lists the camera's sizes with the current one checked; a choice goes to the streamer.
 */
public class CameraResolutionsDialog extends DialogFragment {

    private ArrayList<Resolution> resolutions = new ArrayList<>();
    private Resolution selected;

    public void setCameraResolutions(ArrayList<Resolution> resolutions, Resolution selected) {
        this.resolutions = resolutions;
        this.selected = selected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[resolutions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = resolutions.get(i).width + "X" + resolutions.get(i).height;
        }
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, resolutions.indexOf(selected), (dialog, which) -> {
                    LiveRtmpStreamerFragment.sendBroadcastResolution(getActivity(), resolutions.get(which));
                    dismiss();
                })
                .create();
    }
}
