/*
 * newInstance puts the labels, the optional ids and the callback on a new dialog and shows it at
 * once under the tag complaint_dialog. onCreateDialog then builds a single-choice list of the
 * labels with a free-text EditText under it. The checked field follows the picked row and starts
 * at row 0. OK hands the callback either that row or its id, together with the typed text, and
 * Cancel only closes the dialog.
 */
package com.welrivia.live2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.EditText;

import com.welrivia.messenger.R;

import java.util.ArrayList;

/**
 * Picks a complaint type and takes its text; send hands both to the callback. Without type ids
 * the type is the picked position.
 */
public class ComplaintDialog extends DialogFragment {

    public interface OnComplaintCallback {
        void onComplaint(int messageType, String messageText);
    }

    private ArrayList<String> texts;
    /**
     * Parallel to texts, read by the same index. With ids 3 and 7 and the second row picked, the
     * callback gets 7; with an empty list it gets 1.
     */
    private ArrayList<Integer> ids;
    private OnComplaintCallback callback;
    private int checked;

    public static ComplaintDialog newInstance(FragmentManager fm, ArrayList<String> texts, ArrayList<Integer> ids, OnComplaintCallback callback) {
        ComplaintDialog dialog = new ComplaintDialog();
        dialog.texts = texts;
        dialog.ids = ids;
        dialog.callback = callback;
        dialog.show(fm, "complaint_dialog");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.complaint)
                .setSingleChoiceItems(texts.toArray(new String[0]), checked, (dialog, which) -> checked = which)
                .setView(text)
                .setPositiveButton(R.string.OK, (dialog, which) ->
                        callback.onComplaint(ids.isEmpty() ? checked : ids.get(checked), text.getText().toString()))
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
