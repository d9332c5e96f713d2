/*
 * Startup order in onCreate: load the native library, publish the context, install the crash
 * handler, request the own user, then request the chat list.
 */
package com.welrivia.messenger;

import android.app.Application;
import android.content.Context;

import com.welrivia.logger.wbExceptionHandler;

/**
 * The messenger's Application: keeps the application context, installs the crash logger, signs
 * the account in, loads its chats and the native VoIP library.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        System.loadLibrary("voip");
        // Set before the later steps because AndroidUtilities and LocaleController read this
        // field, and the crash handler receives it. It is volatile so other threads see the value.
        applicationContext = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new wbExceptionHandler(applicationContext));
        UserConfig.loadConfig();
        MessagesController.getInstance().loadChats();
    }
}
