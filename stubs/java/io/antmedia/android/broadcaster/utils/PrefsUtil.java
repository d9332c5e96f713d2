/*
 * Stand-in for the broadcaster library's preferences helper: where the local copy of a broadcast
 * is recorded.
 */
package io.antmedia.android.broadcaster.utils;

import android.content.Context;

import java.io.File;

public class PrefsUtil {

    public static String getFlvFile(Context context) {
        return new File(context.getExternalFilesDir(null), "live.flv").getAbsolutePath();
    }
}
