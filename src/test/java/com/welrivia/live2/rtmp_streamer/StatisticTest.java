/*
 * Tests the statistics screen shown after a live ends. Setup records a finished live for chat
 * -7101: Anna, user 100, starts it, Bob and Carla join, and it is stopped after just over a
 * second. An FLV recording file is then made to exist, and LiveRtmpStreamerStatisticFragment is
 * presented with that live's id. The tests check the shown duration and viewer count, and how
 * saving, closing and going back treat the archived title and the recording.
 */
package com.welrivia.live2.rtmp_streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivia.Waiting;
import com.welrivia.live2.model.TranslationPutRequest;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.messenger.R;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import io.antmedia.android.broadcaster.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

    private Host host;
    private RetrofitService service;
    private LiveRtmpStreamerStatisticFragment statistic;
    private File recording;

    @Before
    public void setUp() throws Exception {
        host = new Host(true);
        service = RetrofitFactory.getInstance(host.activity).getRetrofitService();
        int id = service.startLive(100, new TranslationRequest(-7101, "anna", "Anna", "Lee", "Group")).execute().body().getObjects().get(0).getId();
        service.addTranslationCount(101, new TranslationPutRequest(-7101, 100, "bob", "Bob", "Stone")).execute();
        service.addTranslationCount(102, new TranslationPutRequest(-7101, 100, "carla", "Carla", "Diaz")).execute();
        // Sleeping over a second makes the live last at least one whole second, so the duration
        // shows a non-zero number.
        Thread.sleep(1100);
        service.stopLive(100, id).execute();
        recording = new File(PrefsUtil.getFlvFile(host.activity));
        // createNewFile returns false when the file already exists, which is also accepted.
        assertTrue(recording.createNewFile() || recording.exists());
        Bundle args = new Bundle();
        args.putLong("dialog_id", -7101);
        args.putLong("user_id", 100);
        args.putInt("translation_id", id);
        statistic = new LiveRtmpStreamerStatisticFragment(args);
        host.activity.presentFragment(statistic);
        // The participant count is filled once the statistics have loaded, so the tests may read
        // the screen.
        Waiting.until(() -> text(R.id.participants).length() > 0);
    }

    private String text(int id) {
        return ((TextView) statistic.getFragmentView().findViewById(id)).getText().toString();
    }

    /**
     * Polls the chat's live history as user 100 until its last entry, taken as the live just made,
     * carries the given title; a failing call counts as not yet.
     */
    private void awaitArchivedTitle(String title) {
        Waiting.until(() -> {
            try {
                java.util.List<com.welrivia.live2.model.LiveBean> lives = service.getLiveHistory(100, -7101).execute().body().getData();
                return title.equals(lives.get(lives.size() - 1).getTitle());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void showsWholeSecondsAndViewsThenSavesTheTitle() throws Exception {
        // The duration must be a positive whole number with no leading zero; the two participants
        // are Bob and Carla.
        assertTrue(text(R.id.duration).matches("[1-9]\\d*"));
        assertEquals("2", text(R.id.participants));

        ((EditText) statistic.getFragmentView().findViewById(R.id.edLiveName)).setText("Morning show");
        // Saving pops the screen, stores the typed title and keeps the recording.
        statistic.getFragmentView().findViewById(R.id.save_stream).performClick();

        assertFalse(host.activity.getFragmentsStack().contains(statistic));
        awaitArchivedTitle("Morning show");
        assertTrue(recording.exists());
    }

    @Test
    public void emptyTitleShowsTheErrorAndStays() {
        EditText name = statistic.getFragmentView().findViewById(R.id.edLiveName);
        name.setText("");

        // Closing with an empty title only sets an error on the field; the screen stays on top and
        // the recording is kept.
        statistic.getFragmentView().findViewById(R.id.ivClose).performClick();

        assertNotNull(name.getError());
        assertSame(statistic, host.top());
        assertTrue(recording.exists());
    }

    @Test
    public void closeAndBackDeleteTheRecording() throws Exception {
        // Closing without editing deletes the recording and pops the screen, and the live keeps
        // the default title 'New broadcast'.
        statistic.getFragmentView().findViewById(R.id.ivClose).performClick();
        assertFalse(recording.exists());
        assertFalse(host.activity.getFragmentsStack().contains(statistic));
        awaitArchivedTitle("New broadcast");

        // The file is created again so the test can check that a back press on a fresh screen with
        // the same arguments also deletes it.
        assertTrue(recording.createNewFile());
        LiveRtmpStreamerStatisticFragment again = new LiveRtmpStreamerStatisticFragment(statistic.getArguments());
        host.activity.presentFragment(again);
        host.activity.onBackPressed();
        assertFalse(recording.exists());
        assertFalse(host.activity.getFragmentsStack().contains(again));
    }
}
