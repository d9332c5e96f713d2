/*
 * Polls a condition for up to ten seconds, running queued main-looper tasks before each check and
 * sleeping 20 ms between checks, and fails the test on timeout. forRequests waits until the
 * backend has logged at least count requests. It then allows 100 ms more for the reply and idles
 * the looper once again, so callbacks posted by that reply run before the test continues.
 */
package com.welrivia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the backend answer: idles the main looper until the condition holds. */
public class Waiting {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the first check means a condition already satisfied by queued work
            // passes without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the backend's answer to the request count's next request. */
    public static void forRequests(int count) {
        until(() -> stubs.Backend.requests.size() >= count);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
