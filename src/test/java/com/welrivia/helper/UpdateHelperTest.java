/*
 * Tests UpdateHelper.checkVersion against the local Backend across four cases. A newer version
 * shows a dialog whose positive button opens the web store page and reports the click. A current
 * version only saves today's date. A daily check on an already checked day sends nothing. A failed
 * request shows a toast and saves no date. The date is stored under LAST_CHECK_DATE in the default
 * shared preferences as yyyy-MM-dd. Each test starts with a fresh helper and an empty request log,
 * and the backend is restarted after each test because some tests stop it.
 */
package com.welrivia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrivia.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        // UpdateHelper keeps its singleton in a static field named instance. Clearing it by
        // reflection makes getInstance build a new helper bound to this test's activity.
        Field instance = UpdateHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared after the activity is set up, so indexes into requests count only the calls the
        // test itself causes.
        Backend.requests.clear();
    }

    @After
    public void restartBackend() throws Exception {
        Backend.start();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    private String savedDate() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("LAST_CHECK_DATE", null);
    }

    @Test
    public void newerVersionOffersTheWebStoreAndCountsTheClick() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the store URL and turning on activity checks lets
        // startActivity resolve under Robolectric, so getNextStartedActivity can return the opened
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welrivia.messenger")), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        UpdateHelper.getInstance(activity).checkVersion(false);
        Waiting.until(() -> ShadowDialog.getLatestDialog() != null);

        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.welrivia.messenger", opened.getDataString());
        // The click causes a second request. Index 1 is that count report, following the version
        // request at index 0.
        Waiting.forRequests(2);
        assertEquals("PUT /messenger/v1/update/add_count/", Backend.requests.get(1));
        assertEquals(today(), savedDate());
    }

    @Test
    public void currentVersionShowsNothingAndSavesTheDay() {
        // The test treats version code 2 as the current version the backend reports, so no dialog
        // is expected.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;

        UpdateHelper.getInstance(activity).checkVersion(false);
        Waiting.until(() -> savedDate() != null);

        assertEquals(today(), savedDate());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dailyCheckSendsNothingOnTheSameDay() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("LAST_CHECK_DATE", today()).commit();

        UpdateHelper.getInstance(activity).checkVersion(true);
        // No reply will arrive to wait for, so a short sleep gives any request time to be logged
        // had one been sent.
        Thread.sleep(300);

        assertTrue(Backend.requests.isEmpty());
    }

    @Test
    public void failedRequestShowsTheErrorToast() {
        Backend.stop();

        UpdateHelper.getInstance(activity).checkVersion(true);
        Waiting.until(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Update Error: "));
        // A failed check leaves the date unset, so the next daily check will try again.
        assertFalse(savedDate() != null);
    }
}
