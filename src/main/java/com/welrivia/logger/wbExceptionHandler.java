/*
 * Logs an uncaught exception through wbLogger and then passes it to the handler that was the
 * default when this object was built.
 */
package com.welrivia.logger;

import android.content.Context;

public class wbExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;
    private Context context;

    public wbExceptionHandler(Context context) {
        // The handler is captured at construction, so build this before installing it as the
        // default.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        wbLogger.logException(context,e);
        defaultUEH.uncaughtException(t,e);
    }
}
