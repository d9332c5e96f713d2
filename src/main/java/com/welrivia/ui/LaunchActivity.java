/*
 * Hosts every screen as a stack of fragments inside one FrameLayout. Each fragment is wrapped in
 * its own vertical page holding its action bar and its view. Only the last page is visible, and
 * only the top fragment is resumed or paused, and only while the activity itself is resumed, which
 * the resumed flag tracks. Back presses, activity results, permission results and configuration
 * changes go to the top fragment alone. Removing the last fragment finishes the activity.
 */
package com.welrivia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrivia.helper.UpdateHelper;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.Components.LayoutHelper;
import com.welrivia.ui.Components.LivePlayerFloatingView;

import java.util.ArrayList;

/**
 * The app's one activity: it hosts a stack of screens (BaseFragment), the top one shown.
 */
public class LaunchActivity extends Activity {

    /**
     * Parallel to pages: index i in both lists is the same screen, and every add or remove touches
     * both, so they always stay the same length.
     */
    private final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private final ArrayList<View> pages = new ArrayList<>();
    private FrameLayout container;
    private boolean resumed;
    /**
     * Created on the first request and reused afterwards. Each call retargets it with setStream.
     */
    private LivePlayerFloatingView livePlayerFloatingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        UpdateHelper.getInstance(this).checkVersion(true);
        presentFragment(new _BottomNavigationFragment(null));
    }

    /** The activity's one floating mini player, set to play the given live. */
    public LivePlayerFloatingView getInstanceLivePlayerFloatingView(long dialogId, int userId, int streamId, String url) {
        if (livePlayerFloatingView == null) {
            livePlayerFloatingView = new LivePlayerFloatingView(this);
        }
        livePlayerFloatingView.setStream(dialogId, userId, streamId, url);
        return livePlayerFloatingView;
    }

    public ArrayList<BaseFragment> getFragmentsStack() {
        return fragmentsStack;
    }

    /**
     * Returns false when onFragmentCreate refuses. The stack and container are then untouched,
     * though the fragment already has this activity set as its parent.
     */
    public boolean presentFragment(BaseFragment fragment) {
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        View fragmentView = fragment.createView(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        if (fragment.getActionBar().getAddToContainer()) {
            // The action bar may still sit in an earlier page. It is detached first because a view
            // that already has a parent cannot be added to another.
            if (fragment.getActionBar().getParent() != null) {
                ((ViewGroup) fragment.getActionBar().getParent()).removeView(fragment.getActionBar());
            }
            page.addView(fragment.getActionBar(), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        // Height 0 with weight 1 makes the fragment's view take all the height left below the
        // action bar.
        page.addView(fragmentView, new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, 0, 1));
        if (!fragmentsStack.isEmpty()) {
            // The previous top is paused and hidden before the new page is added, so exactly one
            // page stays visible.
            lastFragment().onPause();
            pages.get(pages.size() - 1).setVisibility(View.GONE);
        }
        container.addView(page, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentsStack.add(fragment);
        pages.add(page);
        // During onCreate the activity is not yet resumed, so the first fragment is not resumed
        // here. onResume resumes it later as the top fragment.
        if (resumed) {
            fragment.onResume();
        }
        return true;
    }

    /**
     * A fragment that is not in the stack is ignored. Removing one from the middle leaves the
     * visible page unchanged. Removing the top reveals the page below and resumes its fragment if
     * the activity is resumed.
     */
    public void finishFragment(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean top = index == fragmentsStack.size() - 1;
        // Only the top fragment can be in the resumed state, so a buried fragment gets no onPause
        // here; it was already paused when it was covered.
        if (top && resumed) {
            fragment.onPause();
        }
        fragment.onFragmentDestroy();
        fragmentsStack.remove(index);
        container.removeView(pages.remove(index));
        if (fragmentsStack.isEmpty()) {
            // With no screens left, the activity itself closes.
            finish();
        } else if (top) {
            pages.get(pages.size() - 1).setVisibility(View.VISIBLE);
            if (resumed) {
                lastFragment().onResume();
            }
        }
    }

    private BaseFragment lastFragment() {
        return fragmentsStack.get(fragmentsStack.size() - 1);
    }

    @Override
    public void onBackPressed() {
        if (fragmentsStack.isEmpty()) {
            super.onBackPressed();
        } else if (lastFragment().onBackPressed()) {
            finishFragment(lastFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (!fragmentsStack.isEmpty()) {
            lastFragment().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (!fragmentsStack.isEmpty()) {
            lastFragment().onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!fragmentsStack.isEmpty()) {
            lastFragment().onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!fragmentsStack.isEmpty()) {
            lastFragment().onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!fragmentsStack.isEmpty()) {
            lastFragment().onConfigurationChanged(newConfig);
        }
    }
}
