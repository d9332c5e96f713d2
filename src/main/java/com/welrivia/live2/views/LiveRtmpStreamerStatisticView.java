/*
 * Builds the streamer's summary panel. It holds a duration and a participant count that the owner
 * fills through the getters, an editable broadcast name preset from a string resource, and save
 * and close buttons. Both buttons report to OnStreamerStatisticCallback, passing the FLV file path
 * that PrefsUtil returns at click time. isValid checks the name and marks the field with an error
 * when it is empty.
 */
package com.welrivia.live2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.R;

import io.antmedia.android.broadcaster.utils.PrefsUtil;

/**
 * Custom view for streamer.
 */

public class LiveRtmpStreamerStatisticView extends RelativeLayout {

    TextView duration; // show duration of translation.
    TextView participants; // show number of participants.
    EditText edName; // show name of translation. Can edit in this place.
    Button btnSave; // save translation.
    Button btnClose; // close view.

    private OnStreamerStatisticCallback mCallback;

    /**
     * The callback must not be null: both click handlers call it without a check.
     */
    public LiveRtmpStreamerStatisticView(Context context, OnStreamerStatisticCallback callback) {
        super(context);
        mCallback = callback;
        initUI();
    }

    private void initUI() {
        View view = inflate(getContext(), R.layout.x_fragment_live_rtmp_statistic, this);
        if (view != null) {
            duration = view.findViewById(R.id.duration);

            participants = view.findViewById(R.id.participants);

            edName = view.findViewById(R.id.edLiveName);
            edName.setText(R.string._live_rtmp_new_name);

            btnSave = view.findViewById(R.id.save_stream);
            btnClose = view.findViewById(R.id.ivClose);

            final Drawable exitImage = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable.x_close);
            Drawable saveImage = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable.live_save);
            // The save icon is sized from the close icon's intrinsic size minus 16 px on each
            // side. setCompoundDrawables draws a drawable only at its set bounds, so this step is
            // needed.
            saveImage.setBounds(0, 0, exitImage.getIntrinsicWidth() - 16, exitImage.getIntrinsicHeight() - 16);
            btnSave.setCompoundDrawables(saveImage, null, null, null);

            onSaveStream();
            onClose();
        }
    }

    public TextView getDuration() {
        return duration;
    }

    public TextView getParticipants() {
        return participants;
    }

    public EditText getEdName() {
        return edName;
    }

    /**
     * Only swaps the reference that getEdName and isValid use; the given view is not added to this
     * layout.
     */
    public void setEdName(EditText edName) {
        this.edName = edName;
    }

    public boolean isValid() {
        boolean valid = true;

        // An empty name fails and shows the error on the field. A whitespace-only name still
        // passes, because its length is above 0.
        if (!(edName.length() > 0)) {
            valid = false;
            edName.setError(getContext().getString(R.string._live_rtmp_statistic_title_error));
        }

        return valid;
    }

    private void onClose() {
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FLV path is looked up on each click, not cached.
                mCallback.onClose(PrefsUtil.getFlvFile(getContext()));
            }
        });
    }

    private void onSaveStream() {
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSaveStream(PrefsUtil.getFlvFile(getContext()));
            }
        });
    }

    public interface OnStreamerStatisticCallback {
        void onSaveStream(String flvFile);

        void onClose(String flvFile);
    }

}
