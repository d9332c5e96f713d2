/*
 * Stand-in for the broadcaster library's camera preview view: a GLSurfaceView that reports the
 * preview size the camera took.
 */
package io.antmedia.android.broadcaster;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import io.antmedia.android.broadcaster.model.Resolution;

public class CustomGLSurfaceView extends GLSurfaceView {

    public interface OnGLSurfaceCallback {
        void onChangeResolution(Resolution size);
    }

    private OnGLSurfaceCallback callback;

    public CustomGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGLSurfaceCallback(OnGLSurfaceCallback callback) {
        this.callback = callback;
    }

    void onChangeResolution(Resolution size) {
        if (callback != null) {
            post(() -> callback.onChangeResolution(size));
        }
    }
}
