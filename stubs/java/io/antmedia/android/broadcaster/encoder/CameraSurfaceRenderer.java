/*
 * Stand-in for the broadcaster library's camera renderer. Rendering camera frames with OpenGL is
 * not rebuilt: this plain stand-in only lets the app's code hand it to the broadcaster.
 */
package io.antmedia.android.broadcaster.encoder;

public class CameraSurfaceRenderer {
}
