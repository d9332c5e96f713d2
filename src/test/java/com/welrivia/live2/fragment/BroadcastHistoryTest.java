/*
 * Drives the broadcast history screens inside a real LaunchActivity against the local Backend,
 * creating data through the same RetrofitService the app uses. archivedLive runs one full
 * broadcast lifecycle (start, one viewer joining, stop, archive with a title) and returns the
 * broadcast id. Tests then present LiveHistoryFragment for a group or TranslationHistoryFragment
 * for one broadcast. They wait until the list reaches the expected row count before reading row
 * text by view id. Further cases cover the adapter alone, error toasts, the schedule fragment and
 * decoding an error response with Gson.
 */
package com.welrivia.live2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.welrivia.Views;
import com.welrivia.Waiting;
import com.welrivia.live2.adapter.LiveHistoryAdapter;
import com.welrivia.live2.model.ArchiveLiveRequest;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.TranslationPutRequest;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.messenger.R;
import com.welrivia.retrofit2.CommonResponse;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.Components.EmptyTextProgressView;
import com.welrivia.ui.Components.RecyclerListView;
import com.welrivia.ui.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class BroadcastHistoryTest {

    private LaunchActivity activity;
    private RetrofitService service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        service = RetrofitFactory.getInstance(activity).getRetrofitService();
        // Start-up sends one request. Waiting for its answer keeps it from landing in the middle
        // of a test.
        Waiting.forRequests(1);
    }

    @After
    public void restartBackend() throws Exception {
        Backend.start();
    }

    /** A live that the streamer ran in the group, watched by Bob, and stopped. */
    private int archivedLive(long group, String first, String last, String title) throws Exception {
        // Owner id 100 starts the live and user 101 joins it, so the archived broadcast later
        // shows one view.
        int id = service.startLive(100, new TranslationRequest(group, "anna", first, last, "Group"))
                .execute().body().getObjects().get(0).getId();
        service.addTranslationCount(101, new TranslationPutRequest(group, 100, "bob", "Bob", "Stone")).execute();
        service.stopLive(100, id).execute();
        service.putLiveHistory(id, 100, new ArchiveLiveRequest(group, title)).execute();
        return id;
    }

    private BaseFragment present(BaseFragment fragment) {
        activity.presentFragment(fragment);
        return fragment;
    }

    private RecyclerListView listOf(BaseFragment fragment, int rows) {
        RecyclerListView list = Views.find(fragment.getFragmentView(), RecyclerListView.class);
        Waiting.until(() -> list.getRowCount() == rows);
        return list;
    }

    /**
     * chatId is stored as a long. Every other key is stored as an int cut down from the long, so
     * each fragment finds its argument under the type it reads.
     */
    private static Bundle args(String key, long value) {
        Bundle args = new Bundle();
        if (key.equals("chatId")) {
            args.putLong(key, value);
        } else {
            args.putInt(key, (int) value);
        }
        return args;
    }

    @Test
    public void historyRowOpensItsViewersAndLongPressShowsItsId() throws Exception {
        int id = archivedLive(-7001, "Anna", "Lee", "");
        BaseFragment history = present(new LiveHistoryFragment(args("chatId", -7001)));

        View row = listOf(history, 1).getRowAt(0);
        assertEquals("Anna Lee", Views.text(row, R.id.tvLiveName));
        // The start time is formatted in the default zone as day and month, then the time on a
        // second line. The live was just created, so it is expected to match the current minute.
        assertEquals(new SimpleDateFormat("dd MMM\nHH:mm").format(new Date()), Views.text(row, R.id.tvLiveStarted));
        // Only the shape of the duration is checked (digits, a dot, two digits), because its value
        // depends on how long the setup took.
        assertTrue(Views.text(row, R.id.tvLiveDuration).matches("\\d+\\.\\d\\d"));
        assertEquals("1", Views.text(row, R.id.tvViewsCount));

        // A long press shows a dialog whose message is the broadcast id. A plain click then pushes
        // the viewers screen on top of the activity's stack.
        row.performLongClick();
        assertEquals(String.valueOf(id), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        row.performClick();
        BaseFragment viewers = activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
        assertTrue(viewers instanceof TranslationHistoryFragment);
        View viewer = listOf(viewers, 1).getRowAt(0);
        assertEquals("Bob Stone", Views.text(viewer, R.id.tvUserName));
        assertTrue(Views.text(viewer, R.id.tvDuration).matches("\\d+\\.\\d\\d"));
    }

    @Test
    public void namesFallBackToTheDefaultAndDefaultTitlesAreLeftOutAfterRefresh() throws Exception {
        // Empty first and last names make the row fall back to the default name.
        archivedLive(-7002, "", "", "");
        LiveHistoryFragment history = (LiveHistoryFragment) present(new LiveHistoryFragment(args("chatId", -7002)));
        assertEquals("New broadcast", Views.text(listOf(history, 1).getRowAt(0), R.id.tvLiveName));

        // The Cyrillic title is expected to count as a default title, so that row shows only the
        // name. The custom title in the next live is appended after a comma.
        archivedLive(-7002, "Anna", "Lee", "Новая трансляция");
        archivedLive(-7002, "Anna", "Lee", "Evening talk");
        // Reloads the list. The assertions expect the oldest broadcast first, so rows 1 and 2 are
        // the two lives added after the first one.
        history.onRefresh();

        RecyclerListView list = listOf(history, 3);
        assertEquals("Anna Lee", Views.text(list.getRowAt(1), R.id.tvLiveName));
        assertEquals("Anna Lee, Evening talk", Views.text(list.getRowAt(2), R.id.tvLiveName));
    }

    @Test
    public void historyRowWithoutItsBroadcastShowsTheDefaultName() {
        List<LiveBean> beans = new ArrayList<>();
        beans.add(null);
        RecyclerListView list = new RecyclerListView(activity);

        // A null entry in the bean list is still bound to a row, which shows the default name.
        list.setAdapter(new LiveHistoryAdapter(null, beans));

        assertEquals("New broadcast", Views.text(list.getRowAt(0), R.id.tvLiveName));
    }

    @Test
    public void failedHistoryShowsTheErrorToast() {
        Backend.stop();

        // With the backend stopped, the load fails to connect and the fragment reports this in a
        // toast.
        present(new LiveHistoryFragment(args("chatId", -7003)));

        Waiting.until(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
    }

    @Test
    public void viewerHistoryShowsProgressOnceThenNoResult() throws Exception {
        int id = service.startLive(100, new TranslationRequest(-7004, "anna", "Anna", "Lee", "Group"))
                .execute().body().getObjects().get(0).getId();
        // The log is cleared after startLive, so only the fragment's own requests remain to be
        // compared.
        Backend.requests.clear();

        TranslationHistoryFragment viewers = (TranslationHistoryFragment) present(new TranslationHistoryFragment(args("liveId", id)));
        EmptyTextProgressView empty = Views.find(viewers.getFragmentView(), EmptyTextProgressView.class);
        assertEquals(View.VISIBLE, Views.find(empty, ProgressBar.class).getVisibility());
        // A refresh issued while the first load is still pending must not add a request, as the
        // exact one-entry log below checks.
        viewers.onRefresh();

        Waiting.until(() -> Views.find(empty, ProgressBar.class).getVisibility() != View.VISIBLE);
        List<String> sent = new ArrayList<>(Backend.requests);
        assertEquals(List.of("GET /translation/v4/users_log/?translation=" + id), sent);
        // A broadcast with no viewers leaves the empty view visible with its no-results text once
        // the progress bar hides.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No results", Views.find(empty, android.widget.TextView.class).getText().toString());
    }

    @Test
    public void viewerHistoryErrorsToast() {
        // An id the backend does not know answers 404, shown as an HTTP error toast. Then, with
        // the backend stopped, the second fragment's toast carries the connection exception.
        present(new TranslationHistoryFragment(args("liveId", 99999)));
        Waiting.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("HTTP Error #404", ShadowToast.getTextOfLatestToast());

        Backend.stop();
        present(new TranslationHistoryFragment(args("liveId", 1)));
        Waiting.until(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: java.net.ConnectException"));
    }

    @Test
    public void scheduleListsTheOwnersItems() {
        LiveScheduleFragment schedule = new LiveScheduleFragment();
        // Added through the activity's fragment manager rather than presentFragment, and committed
        // at once so that getView is ready.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, schedule).commitNow();

        // Loads the schedule for owner 100, which the test expects to hold two items.
        schedule.getSchedule(100);

        com.welrivia.messenger.support.widget.RecyclerView list = schedule.getView().findViewById(R.id.rv);
        Waiting.until(() -> list.getRowCount() == 2);
        View row = list.getRowAt(0);
        assertEquals("Morning news", Views.text(row, R.id.tvBroadcastName));
        // The expected texts are built with the same patterns in the default zone, so the
        // comparison holds in any time zone.
        assertEquals(new SimpleDateFormat("dd MMMM HH:mm").format(1796112000000L), Views.text(row, R.id.tvLiveStarted));
        assertEquals(new SimpleDateFormat("HH:mm").format(5400000L), Views.text(row, R.id.tvLiveDuration));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleAnswerWithAnErrorTextIsRead() {
        // Only checks that an error response with a code and text parses into CommonResponse
        // without throwing. Nothing is asserted.
        new Gson().fromJson("{\"success\": false, \"error_code\": 404, \"error_text\": \"Not found.\"}", CommonResponse.class);
    }
}
