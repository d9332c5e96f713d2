/*
 * Stand-in for the broadcaster library's service (camera + encoder + RTMP publisher). A camera and
 * an encoder are not rebuilt: it keeps a list of camera sizes, switches the camera id, reports the
 * chosen size through the preview's callback, publishes by opening the RTMP URL with RtmpClient,
 * records the local .flv file that PrefsUtil names, and is connected while that connection takes
 * the stream.
 */
package io.antmedia.android.broadcaster;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.IBinder;

import io.antmedia.android.broadcaster.encoder.CameraSurfaceRenderer;
import io.antmedia.android.broadcaster.model.Resolution;
import io.antmedia.android.broadcaster.utils.PrefsUtil;

import net.butterflytv.rtmp_client.RtmpClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class LiveVideoBroadcaster extends Service implements ILiveVideoBroadcaster {

    /** An FLV file header: signature, version 1, audio and video, header size 9. */
    private static final byte[] FLV_HEADER = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};

    public class LocalBinder extends Binder {
        public ILiveVideoBroadcaster getService() {
            return LiveVideoBroadcaster.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Five fixed sizes stand in for the device camera's supported preview sizes, which the library
     * reads from the camera itself.
     */
    private final ArrayList<Resolution> previewSizes = new ArrayList<>(Arrays.asList(
            new Resolution(320, 240), new Resolution(640, 480), new Resolution(800, 600),
            new Resolution(1280, 720), new Resolution(1920, 1080)));
    private CustomGLSurfaceView glView;
    private int cameraId = -1;
    private Resolution previewSize = previewSizes.get(1);
    private RtmpClient rtmpClient;
    private FileOutputStream recording;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void init(Activity activity, GLSurfaceView glView, CameraSurfaceRenderer renderer) {
        // The activity and renderer are ignored, and no camera is set up on the view.
        this.glView = (CustomGLSurfaceView) glView;
    }

    @Override
    public void openCamera(int cameraId) {
        this.cameraId = cameraId;
        glView.onChangeResolution(previewSize);
    }

    @Override
    public void changeCamera() {
        openCamera(cameraId == 0 ? 1 : 0);
    }

    @Override
    public int getCurrentCameraId() {
        return cameraId;
    }

    @Override
    public ArrayList<Resolution> getPreviewSizeList() {
        return new ArrayList<>(previewSizes);
    }

    @Override
    public Resolution getPreviewSize() {
        return previewSize;
    }

    @Override
    public void setResolution(Resolution size) {
        previewSize = size;
        glView.onChangeResolution(size);
    }

    /** The preview follows the display's rotation; with no camera image there is nothing to turn. */
    @Override
    public void setDisplayOrientation() {
    }

    @Override
    public synchronized boolean startBroadcasting(String rtmpUrl) {
        RtmpClient client = new RtmpClient();
        if (client.open(rtmpUrl, true) < 0) {
            return false;
        }
        try {
            recording = new FileOutputStream(PrefsUtil.getFlvFile(this));
            recording.write(FLV_HEADER);
        } catch (IOException e) {
            client.close();
            return false;
        }
        rtmpClient = client;
        // Only the 13-byte FLV header goes to the server and to the file, and no audio or video
        // tags follow, unlike the library, which keeps sending encoded camera and microphone
        // frames.
        return client.write(FLV_HEADER) > 0;
    }

    @Override
    public synchronized void stopBroadcasting() {
        if (rtmpClient != null) {
            rtmpClient.close();
            rtmpClient = null;
        }
        try {
            if (recording != null) {
                recording.close();
            }
        } catch (IOException ignored) {
        }
        recording = null;
    }

    /** Sends an empty FLV tag (the last tag's size) and reports whether the server still takes it. */
    @Override
    public synchronized boolean isConnected() {
        return rtmpClient != null && rtmpClient.write(new byte[]{0, 0, 0, 0}) > 0;
    }

    @Override
    public void pause() {
        glView.onPause();
    }
}
