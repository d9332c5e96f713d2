/*
 * Holds one static JSON configuration. setConfig parses the text, copies every key and its string
 * value into parallel arrays and hands them to native code. The typed getters read the same stored
 * object and return their fallback when a key is missing. setConfig must have succeeded once
 * before any getter runs, because the getters dereference the stored object.
 */
package com.welrivia.messenger.voip;

import com.welrivia.messenger.FileLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VoIPServerConfig {

    private static JSONObject config;

    public static void setConfig(String json){
        try {
            // If parsing throws, the assignment never happens, so the previous object stays and
            // native code is not called.
            config = new JSONObject(json);
            String[] keys=new String[config.length()];
            String[] values=new String[keys.length];
            int i=0;
            Iterator<String> iter=config.keys();
            while(iter.hasNext()){
                keys[i]=iter.next();
                values[i]=config.getString(keys[i]);
                i++;
            }
            // Both arrays share indices, so keys[i] pairs with values[i] for all config.length()
            // entries.
            nativeSetConfig(keys, values);
        } catch (JSONException x) {
            FileLog.e("Error parsing VoIP config", x);
        }
    }

    public static int getInt(String name, int fallback){
        return config.optInt(name, fallback);
    }

    public static double getDouble(String name, double fallback){
        return config.optDouble(name, fallback);
    }

    public static String getString(String name, String fallback){
        return config.optString(name, fallback);
    }

    public static boolean getBoolean(String name, boolean fallback){
        return config.optBoolean(name, fallback);
    }

    private static native void nativeSetConfig(String[] keys, String[] values);
}
