/*
 * Checks LaunchActivity's own fragment stack and the root screen it starts with. It also checks
 * the hooks called on pushed screens, Back handling and dialogs. Activity results, permission
 * results and configuration changes must be forwarded to the top screen. A recording Screen
 * appends "name hook" strings to one shared list, so each test compares hook order directly. A
 * fresh activity is built for every test, while the backend is started once for the class.
 */
package com.welrivia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

import com.welrivia.ui.ActionBar.BaseFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Shared by all Screens of a test, so entries keep their global order across screens.
     */
    private final List<String> calls = new ArrayList<>();

    /** A screen that records its hooks; it closes on Back only when allowed. */
    private class Screen extends BaseFragment {
        final String name;
        /**
         * Returned from onBackPressed; false keeps the screen on the stack when Back is pressed.
         */
        boolean mayClose = true;

        Screen(String name) {
            this.name = name;
        }

        @Override
        public boolean onFragmentCreate() {
            // Records whether the parent activity is already set when creation runs; the push test
            // expects true.
            calls.add(name + " create, parent " + (getParentActivity() != null));
            return true;
        }

        @Override
        public View createView(Context context) {
            calls.add(name + " view");
            // Stored in fragmentView as well as returned; the tests read it back through
            // getFragmentView.
            fragmentView = new View(context);
            return fragmentView;
        }

        @Override
        public void onResume() {
            calls.add(name + " resume");
        }

        @Override
        public void onPause() {
            calls.add(name + " pause");
        }

        @Override
        public void onFragmentDestroy() {
            // super runs first, so the base class's teardown is done before the hook is recorded.
            super.onFragmentDestroy();
            calls.add(name + " destroy");
        }

        @Override
        public boolean onBackPressed() {
            return mayClose;
        }

        @Override
        public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
            calls.add(name + " result " + requestCode);
        }

        @Override
        public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
            calls.add(name + " permissions " + requestCode);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            calls.add(name + " configuration");
        }
    }

    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
    }

    private BaseFragment top() {
        // The top screen is the last entry of the activity's stack.
        return activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
    }

    @Test
    public void startShowsTheRootScreenWhoseContactsButtonListsTheContacts() {
        assertTrue(top() instanceof _BottomNavigationFragment);

        ((com.welrivia.ui.views._BottomNavigationView) top().getFragmentView()).getContactsButton().performClick();

        assertTrue(top() instanceof ContactsActivity);
        ListView list = (ListView) top().getFragmentView();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        // Each item is the adapter's own object; the test expects three contact names in this
        // order.
        assertEquals(List.of("Bob Stone", "Carla Diaz", "Dan Wu"), names);
    }

    @Test
    public void pushedScreenRunsItsHooksAndBackReturns() {
        Screen screen = new Screen("a");
        activity.presentFragment(screen);
        // A push calls its hooks in this order: create, then view, then resume.
        assertEquals(List.of("a create, parent true", "a view", "a resume"), calls);
        // The screen's view and its action bar must share one parent container.
        assertSame(screen.getFragmentView().getParent(), screen.getActionBar().getParent());

        activity.onBackPressed();

        // Back pops the screen with pause then destroy, and the root's container must be visible
        // again.
        assertEquals(List.of("a create, parent true", "a view", "a resume", "a pause", "a destroy"), calls);
        assertTrue(top() instanceof _BottomNavigationFragment);
        assertEquals(View.VISIBLE, ((View) top().getFragmentView().getParent()).getVisibility());
    }

    @Test
    public void screenThatRefusesBackStaysAndTheOneBelowPauses() {
        Screen below = new Screen("below");
        Screen screen = new Screen("top");
        screen.mayClose = false;
        activity.presentFragment(below);
        activity.presentFragment(screen);

        // Back is refused, so the top screen stays; the screen below was paused when the top one
        // was pushed over it.
        activity.onBackPressed();

        assertSame(screen, top());
        assertTrue(calls.contains("below pause"));
        // Closing the top screen directly resumes the one below, which is therefore the last hook
        // recorded.
        screen.finishFragment();
        assertSame(below, top());
        assertEquals("below resume", calls.get(calls.size() - 1));
    }

    @Test
    public void dialogIsShownAndDismissed() {
        Screen screen = new Screen("a");
        activity.presentFragment(screen);
        Dialog first = screen.showDialog(new Dialog(activity));
        Dialog second = screen.showDialog(new Dialog(activity));
        // Showing a second dialog from the same screen dismisses the first.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        screen.dismissCurrentDialig();

        assertFalse(second.isShowing());
    }

    @Test
    public void resultsAndConfigurationReachTheTopScreen() {
        activity.presentFragment(new Screen("a"));
        // Drops the create, view and resume entries, so only the forwarded calls remain.
        calls.clear();

        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(8954, new String[0], new int[0]);
        activity.onConfigurationChanged(new Configuration());

        // Each call must reach the top screen in the order made, with its request code intact.
        assertEquals(List.of("a result 7", "a permissions 8954", "a configuration"), calls);
    }
}
