/*
 * Callbacks a streaming host implements to show messages and a resolution dialog, update status
 * text, and learn of start, stop or lost connection.
 */
package com.welrivia.live2.interfaces;

import io.antmedia.android.broadcaster.ILiveVideoBroadcaster;

public interface ILiveRtmpStreamer {

    void showToast(final int message);

    void onShowResolutionsDialog(ILiveVideoBroadcaster liveBroadcaster);

    void onLiveRtmpDialogClick();

    void setStreamLiveStatus(final String status);

    void liveBroadcastStart();

    void liveBroadcastStop();

    void connectionLost();

}
