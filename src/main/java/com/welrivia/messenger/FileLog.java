/*
 * Static wrappers over android.util.Log with the fixed tmessages tag. e(Throwable) logs an empty
 * message together with the stack trace.
 */
package com.welrivia.messenger;

import android.util.Log;

/**
 * The messenger's log: everything goes to logcat under one tag.
 */
public class FileLog {

    private static final String TAG = "tmessages";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message, Throwable exception) {
        Log.e(TAG, message, exception);
    }

    public static void e(Throwable exception) {
        Log.e(TAG, "", exception);
    }
}
