package com.welrivia.messenger;

import android.app.Application;
import android.content.Context;

import com.welrivia.logger.wbExceptionHandler;

/**
 * The messenger's Application: keeps the application context and installs the crash logger.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new wbExceptionHandler(applicationContext));
    }
}
