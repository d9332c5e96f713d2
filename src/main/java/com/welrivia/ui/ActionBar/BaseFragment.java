/*
 * Holds a screen's view, action bar, arguments and owning LaunchActivity, and routes navigation to
 * that activity. setParentActivity must run before the action bar exists, because that is where
 * the bar is created. The lifecycle hooks are empty defaults for subclasses. showDialog keeps at
 * most one dialog tracked, and onFragmentDestroy dismisses it.
 */
package com.welrivia.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.welrivia.ui.LaunchActivity;

/**
 * A screen on LaunchActivity's stack: it builds its view in createView and gets an action bar.
 */
public class BaseFragment {

    protected View fragmentView;
    protected ActionBar actionBar;
    protected Bundle arguments;
    private LaunchActivity parentActivity;
    private Dialog visibleDialog;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(LaunchActivity activity) {
        parentActivity = activity;
        if (actionBar == null) {
            // The bar is created only on the first call, so a later activity keeps the bar built
            // with the first context.
            actionBar = new ActionBar(activity);
        }
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
        dismissCurrentDialig();
    }

    public View createView(Context context) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Returns whether the screen may close on Back. */
    public boolean onBackPressed() {
        return true;
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public ThemeDescription[] getThemeDescriptions() {
        return null;
    }

    public boolean presentFragment(BaseFragment fragment) {
        // Returns false when no activity is set.
        return parentActivity != null && parentActivity.presentFragment(fragment);
    }

    public void finishFragment() {
        if (parentActivity != null) {
            parentActivity.finishFragment(this);
        }
    }

    public Dialog showDialog(Dialog dialog) {
        // Dismisses the previous dialog first, so only one stays tracked.
        dismissCurrentDialig();
        visibleDialog = dialog;
        dialog.setOnDismissListener(d -> {
            // Clears the field only if the dismissed dialog is still the current one, so a
            // replaced dialog cannot clear its successor.
            if (visibleDialog == d) {
                visibleDialog = null;
            }
        });
        dialog.show();
        return dialog;
    }

    public void dismissCurrentDialig() {
        // With no tracked dialog, nothing happens.
        if (visibleDialog != null) {
            visibleDialog.dismiss();
            visibleDialog = null;
        }
    }
}
