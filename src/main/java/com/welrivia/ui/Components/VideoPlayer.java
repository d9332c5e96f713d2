/*
 * Wraps a MediaPlayer and forwards its events to a single delegate. The delegate must be set
 * before preparePlayer and before the TextureView's surface events, since every callback calls it
 * without a null check. The texture's Surface reaches the player whether the texture becomes
 * available before or after the player exists. For rtmp URIs, a background thread first opens and
 * closes the stream and reports back on the UI thread; releasePlayer makes that late result be
 * dropped. setPlayWhenReady applies at once only after preparation; before that, the prepared
 * listener applies it.
 */
package com.welrivia.ui.Components;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.welrivia.messenger.AndroidUtilities;

import net.butterflytv.rtmp_client.RtmpClient;

import java.io.IOException;

/**
 * Plays a stream through the platform's MediaPlayer onto a TextureView. An rtmp:// stream is first
 * opened with RtmpClient, whose failure is reported with the client's code. Playback states: 1
 * idle, 3 ready, 4 ended.
 */
public class VideoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public interface VideoPlayerDelegate {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture);

        void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);
    }

    private MediaPlayer player;
    private TextureView textureView;
    private Surface surface;
    private VideoPlayerDelegate delegate;
    /**
     * Read by the prepared listener and included in every state report.
     */
    private boolean playWhenReady;
    private boolean prepared;
    /**
     * Once set, a pending rtmp open result is ignored.
     */
    private boolean released;

    public void setTextureView(TextureView view) {
        textureView = view;
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A player that already exists gets the surface now; otherwise startMediaPlayer
                // picks it up from this field.
                surface = new Surface(surfaceTexture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return delegate.onSurfaceDestroyed(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                delegate.onSurfaceTextureUpdated(surfaceTexture);
            }
        });
    }

    public void setDelegate(VideoPlayerDelegate videoPlayerDelegate) {
        delegate = videoPlayerDelegate;
    }

    public void preparePlayer(final Uri uri, String type) {
        if ("rtmp".equals(uri.getScheme())) {
            new Thread(() -> {
                RtmpClient client = new RtmpClient();
                // The open runs on its own thread named RtmpOpen, off the UI thread. The client
                // only probes the stream and is closed straight after.
                int code = client.open(uri.toString(), false);
                client.close();
                AndroidUtilities.runOnUIThread(() -> {
                    if (released) {
                        return;
                    }
                    // Negative codes are failures and are reported as an RtmpIOException carrying
                    // the code. Zero or positive starts the MediaPlayer on the same URI.
                    if (code < 0) {
                        delegate.onError(new RtmpClient.RtmpIOException(code));
                    } else {
                        startMediaPlayer(uri);
                    }
                });
            }, "RtmpOpen").start();
        } else {
            startMediaPlayer(uri);
        }
    }

    private void startMediaPlayer(Uri uri) {
        player = new MediaPlayer();
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // Rotation 0 and pixel ratio 1 are fixed values here; only width and height come from
            // the player.
            delegate.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight(), 0, 1f);
            if (playWhenReady) {
                mp.start();
            }
            // READY is reported even when playback is waiting for setPlayWhenReady(true).
            delegate.onStateChanged(playWhenReady, STATE_READY);
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> delegate.onVideoSizeChanged(width, height, 0, 1f));
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                delegate.onRenderedFirstFrame();
            }
            // Returning false marks the info event as not handled.
            return false;
        });
        player.setOnCompletionListener(mp -> delegate.onStateChanged(playWhenReady, STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            // An error reports IDLE first, then an IOException built from MediaPlayer's codes; for
            // example, what 1 and extra 0 give "MediaPlayer error 1, 0".
            delegate.onStateChanged(playWhenReady, STATE_IDLE);
            delegate.onError(new IOException("MediaPlayer error " + what + ", " + extra));
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener for it.
            return true;
        });
        try {
            player.setDataSource(uri.toString());
            // prepareAsync returns at once and the prepared listener fires later. Failures thrown
            // by setDataSource or prepareAsync go to onError instead of the caller.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            delegate.onError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Before preparation only the flag is stored, and the prepared listener applies it.
        if (prepared) {
            if (playWhenReady) {
                player.start();
            } else {
                player.pause();
            }
            delegate.onStateChanged(playWhenReady, STATE_READY);
        }
    }

    public boolean isPlaying() {
        // The prepared check means a player that is still preparing reports not playing without
        // being asked.
        return player != null && prepared && player.isPlaying();
    }

    public void releasePlayer() {
        // The flag is set first, so an rtmp result still on its way is dropped instead of starting
        // a player after release.
        released = true;
        if (player != null) {
            player.release();
            player = null;
        }
        // Clearing prepared keeps a later setPlayWhenReady from touching the released player.
        prepared = false;
    }
}
