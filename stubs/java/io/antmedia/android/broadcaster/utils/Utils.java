/*
 * Stand-in for the broadcaster library's Utils (the library is not served anywhere reachable):
 * only the member the app calls.
 */
package io.antmedia.android.broadcaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Utils {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
