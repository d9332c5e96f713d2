/*
 * Checks the app's logging under Robolectric: the crash handler the application installs, event
 * lines sent to logcat, and the server-API log file. Log output is read back through ShadowLog and
 * the file through java.nio. The first test swaps the process-wide default uncaught-exception
 * handler and must put it back whatever happens.
 */
package com.welrivia.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggingTest {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Set before onCreate so that the handler onCreate installs finds this recorder as the
        // previous default to hand crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof wbExceptionHandler);

            IllegalStateException crash = new IllegalStateException("boom");
            // Called directly rather than by throwing, so the test thread survives; the same
            // exception object must reach the recorder and be logged at ERROR.
            installed.uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn.get(0));
            assertTrue(ShadowLog.getLogsForTag("com.welrivia.messenger").stream()
                    .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("boom")));
        } finally {
            // Restores the handler from before the test, since the default handler is shared by
            // every later test in the JVM.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void eventIsLogged() {
        wbLogConfig.init(RuntimeEnvironment.getApplication());
        // Expected line format, from the assertion: the caller's simple class name, then " | ",
        // then the event text, at INFO.
        wbLogger.logEvent(CrashLoggingTest.class, "opened the store");

        assertTrue(ShadowLog.getLogsForTag(wbLogConfig.LOG_TAG).stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.contains("CrashLoggingTest | opened the store")));
    }

    @Test
    public void serverApiLogsAppendToTodaysFile() throws Exception {
        wbLogger.writeServerApiLogs("GET update");
        wbLogger.writeServerApiLogs("PUT add_count");

        // The file name is built from today's date in yyyy-MM-dd form plus the _server_api.log
        // suffix, so there is one file per day.
        File log = new File(Environment.getExternalStorageDirectory() + wbLogConfig.LOG_DIR,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_server_api.log");
        List<String> lines = Files.readAllLines(log.toPath());
        // Only the last two lines are compared, because earlier runs on the same day may already
        // have appended to the file.
        assertEquals(lines.subList(lines.size() - 2, lines.size()), List.of("GET update", "PUT add_count"));
    }
}
