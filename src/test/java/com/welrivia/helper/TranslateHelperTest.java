/*
 * Checks TranslateHelper against a local translation service. Foreign text comes back translated
 * on the main looper, text already in the UI language gets neither a callback nor a toast, and a
 * service error becomes a toast. translate records each result together with whether it arrived on
 * the main thread.
 */
package com.welrivia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.welrivia.Waiting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.TranslateService;

@RunWith(RobolectricTestRunner.class)
public class TranslateHelperTest {

    private final List<String> results = new ArrayList<>();
    private final List<Boolean> onUiThread = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        TranslateService.start();
    }

    private void translate(String text) throws Exception {
        TranslateHelper.getInstance().translate(text, translation -> {
            results.add(translation);
            onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
        });
    }

    @Test
    public void foreignTextIsTranslatedIntoTheUiLanguageOnTheUiThread() throws Exception {
        translate("Привет, мир");
        Waiting.until(() -> !results.isEmpty());
        // The expected string has the source and target languages in brackets ahead of the
        // original text.
        assertEquals(List.of("[ru->en] Привет, мир"), results);
        assertEquals(List.of(true), onUiThread);
    }

    @Test
    public void textInTheUiLanguageIsLeftAlone() throws Exception {
        translate("Hello there");
        // No callback is due, so there is nothing to wait for. The test sleeps, then runs queued
        // looper work once through until with an always-true condition.
        Thread.sleep(3000);
        Waiting.until(() -> true);
        assertTrue(results.isEmpty());
        // The latest toast is passed as the failure message, so an unexpected toast is shown if
        // one appears.
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());
    }

    @Test
    public void serviceErrorShowsItsToast() throws Exception {
        translate("");
        Waiting.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ERROR: Text is required.", ShadowToast.getTextOfLatestToast());
    }
}
