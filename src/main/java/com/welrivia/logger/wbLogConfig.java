/*
 * Holds logging constants, plus the tag and directory that init fills in from the app's package
 * name.
 */
package com.welrivia.logger;

import android.content.Context;
import android.content.pm.PackageManager;

public class wbLogConfig {

    //---- TO SAVE LOGS TO EXTERNAL STORAGE ----//
    public static final String APP_DIR = "/Sampleworks/";

    //---- APPLICATION TAG ----//
    public static final String APP_NAME = "Hola";

    //---- DEFAULT LOG TAG ----//
    public static String LOG_TAG = "";

    //---- TO SEND LOGS TO SERVER ----//
    public static final String LOG_SERVER = "";

    /**
     * The path is relative to the external storage root; a successful init appends the package
     * name and a slash.
     */
    public static String LOG_DIR = "/Sampleworks/Logs/";

    public static void init(Context ctx) {
        // Runs only while the tag is still empty, so later calls don't append the package to
        // LOG_DIR again; on lookup failure a fixed tag is set and LOG_DIR is left alone.
        if(LOG_TAG.equals("")) {
            try {
                LOG_TAG = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).packageName;
                LOG_DIR += LOG_TAG + "/";
            } catch (PackageManager.NameNotFoundException e) {
                LOG_TAG = "SAMPLEWORKS_LOG_TAG";
                e.printStackTrace();
            }
        }
    }
}
