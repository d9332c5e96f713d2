/*
 * A lazily created singleton whose constructor sets the static isRTL from the first locale of the
 * current configuration. isRTL therefore stays false until getInstance runs, and it is not
 * refreshed if the locale changes later. Strings are looked up by resource id from
 * ApplicationLoader.applicationContext, and getCurrentLocaleInfo builds a new LocaleInfo on each
 * call.
 */
package com.welrivia.messenger;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * The UI language and its strings, read from the app's resources.
 */
public class LocaleController {

    public static boolean isRTL = false;

    private static volatile LocaleController instance;

    public static class LocaleInfo {
        public String shortName;
    }

    public static LocaleController getInstance() {
        if (instance == null) {
            instance = new LocaleController();
        }
        return instance;
    }

    private LocaleController() {
        isRTL = TextUtils.getLayoutDirectionFromLocale(currentLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    private static Locale currentLocale() {
        return ApplicationLoader.applicationContext.getResources().getConfiguration().getLocales().get(0);
    }

    public LocaleInfo getCurrentLocaleInfo() {
        Locale locale = currentLocale();
        LocaleInfo info = new LocaleInfo();
        // getLanguage gives only the language code, for example en for en-US.
        info.shortName = locale.getLanguage();
        return info;
    }

    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return ApplicationLoader.applicationContext.getString(res, args);
    }
}
