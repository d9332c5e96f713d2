/*
 * Boots LaunchActivity under Robolectric against the local Backend and waits until the first
 * backend request has been answered. It then prints the visible text of the activity window and of
 * every dialog shown over it. print walks the view tree depth first, so the output follows layout
 * order.
 */
package com.welrivia;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivia.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

/**
 * Starts the app (README: mvn -B -q test -Dtest=StartApp) with the backend stand-in running and
 * prints what its first screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // LaunchActivity.onCreate starts a version check through UpdateHelper. Waiting for that
        // first answer lets any dialog or toast it causes appear before printing.
        Waiting.forRequests(1);
        System.out.println("LaunchActivity shows:");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("and over it a dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children, so text on covered pages does
        // not appear in the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
