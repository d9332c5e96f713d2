/*
 * setStream stores the stream's ids and URL in a Bundle, and show reads the URL from it, so
 * setStream must come first. show rebuilds the view from scratch: it dismisses any earlier player,
 * adds a full-size TextureView and starts a VideoPlayer on the URL. It then attaches itself at
 * 160×90 dp in the activity's bottom-right corner. A playback error calls dismiss, which releases
 * the player and detaches the view. A tap does the same, then runs onOpen and opens the full
 * player with a copy of the same arguments.
 */
package com.welrivia.ui.Components;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrivia.live2.LiveConstant;
import com.welrivia.live2.rtmp_player.LiveRtmpPlayerFragment;
import com.welrivia.ui.LaunchActivity;

/**
 * The minimized live player: it floats over the app and keeps playing the stream; a tap opens the
 * full player again.
 */
public class LivePlayerFloatingView extends FrameLayout {

    /**
     * Kept across show calls; setStream overwrites its keys but never clears the Bundle.
     */
    private final Bundle args = new Bundle();
    private VideoPlayer videoPlayer;

    public LivePlayerFloatingView(Activity context) {
        super(context);
        setBackgroundColor(0xff000000);
    }

    public void setStream(long dialogId, int userId, int streamId, String url) {
        args.putLong("dialog_id", dialogId);
        args.putInt("user_id", userId);
        args.putInt("stream_id", streamId);
        args.putString(LiveConstant.LIVE_KEY_PLAYER_HLS_URL, url);
    }

    public void show(final Activity activity, final Runnable onOpen) {
        // Dismissing first ensures a repeated show never leaves two players running. It also
        // detaches the view, since adding a view that already has a parent would throw.
        dismiss();
        TextureView textureView = new TextureView(activity);
        addView(textureView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        videoPlayer = new VideoPlayer();
        videoPlayer.setTextureView(textureView);
        videoPlayer.setDelegate(new VideoPlayer.VideoPlayerDelegate() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onError(Exception e) {
                dismiss();
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        videoPlayer.preparePlayer(Uri.parse(args.getString(LiveConstant.LIVE_KEY_PLAYER_HLS_URL)), null);
        videoPlayer.setPlayWhenReady(true);
        setOnClickListener(v -> {
            dismiss();
            onOpen.run();
            ((LaunchActivity) activity).presentFragment(new LiveRtmpPlayerFragment(new Bundle(args)));
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                LayoutHelper.createFrame(160, 90, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 16, 72));
    }

    public boolean isPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    /**
     * Works when nothing is shown: the player and the parent are each checked before use.
     */
    private void dismiss() {
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
