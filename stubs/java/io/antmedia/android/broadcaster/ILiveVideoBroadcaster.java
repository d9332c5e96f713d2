/*
 * Stand-in for the broadcaster library's ILiveVideoBroadcaster (camera + encoder + RTMP
 * publisher; the library is not served anywhere reachable): the members the app calls.
 */
package io.antmedia.android.broadcaster;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import io.antmedia.android.broadcaster.encoder.CameraSurfaceRenderer;
import io.antmedia.android.broadcaster.model.Resolution;

import java.util.ArrayList;

public interface ILiveVideoBroadcaster {

    void init(Activity activity, GLSurfaceView glView, CameraSurfaceRenderer renderer);

    void openCamera(int cameraId);

    void changeCamera();

    int getCurrentCameraId();

    ArrayList<Resolution> getPreviewSizeList();

    Resolution getPreviewSize();

    void setResolution(Resolution size);

    void setDisplayOrientation();

    boolean startBroadcasting(String rtmpUrl);

    void stopBroadcasting();

    boolean isConnected();

    void pause();
}
