/*
 * Static helpers for UI-thread scheduling, dp-to-pixel conversion, view ids, tablet detection and
 * the soft keyboard. The density and configuration come from ApplicationLoader.applicationContext,
 * so dp and isTablet work only after ApplicationLoader.onCreate has set that field.
 */
package com.welrivia.messenger;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtilities {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Runs the task inline only when already on the main thread with no delay. Any delay, or a
        // call from another thread, goes through the main-looper handler, so the task runs later
        // on the main thread.
        if (delay == 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        float density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
        // Rounds up. At density 2.625, dp(1) is ceil(2.625) = 3, so a small positive size never
        // collapses to 0 pixels.
        return (int) Math.ceil(density * value);
    }

    public static int genId() {
        return View.generateViewId();
    }

    public static boolean isTablet() {
        Configuration configuration = ApplicationLoader.applicationContext.getResources().getConfiguration();
        // Smallest screen width of 600dp or more counts as a tablet. A 1080-pixel-wide phone at
        // density 2.625 is about 411dp, so it does not count.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isKeyboardShowed(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputManager.isActive(view);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while an input method is active, and it is sent against
        // the view's window token.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
