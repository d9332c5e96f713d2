/*
 * Runs ActiveLiveTimerTask against the live-stream backend under Robolectric and checks which
 * callback it fires. Each returned live becomes a success entry, a stopped live becomes stop, and
 * a failed request becomes error. Every callback appends a string to one shared events list, so a
 * test's whole outcome is a single list compared at the end. Lives are started through the same
 * Retrofit service the task uses. Each test uses its own negative group id, so lives from other
 * tests do not show up in its answers.
 */
package com.welrivia.live2.timer_task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welrivia.Waiting;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.LiveResponse;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActiveLiveTimerTaskTest {

    private static final int STREAMER = 100;

    /**
     * Filled only by the callback below, in call order; runAndWait takes a non-empty list as the
     * sign that the task has answered.
     */
    private final List<String> events = new ArrayList<>();
    private final ActiveLiveTimerTask.OnActualTranslationCallback callback = new ActiveLiveTimerTask.OnActualTranslationCallback() {
        @Override
        public void onGetActualTranslationError(Call<LiveResponse> call, Throwable t) {
            events.add("error");
        }

        @Override
        public void onGetActualTranslationSuccess(List<LiveBean> body) {
            for (LiveBean bean : body) {
                // One entry per returned bean, so a group answer with two lives gives two entries
                // in the order the body lists them.
                events.add("live " + bean.getId() + " in " + bean.getGroup_id() + " by " + bean.getUser_id());
            }
        }

        @Override
        public void onGetActualTranslationStop() {
            events.add("stop");
        }
    };
    private Activity activity;
    private RetrofitService service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = RetrofitFactory.getInstance(activity).getRetrofitService();
    }

    @After
    public void restartBackend() throws Exception {
        Backend.start();
    }

    /**
     * Starts a live for STREAMER in the given group and returns the id of the first object in the
     * answer, which the tests pass to the task.
     */
    private int startLive(long group) throws Exception {
        return service.startLive(STREAMER, new TranslationRequest(group, "anna", "Anna", "Lee", "Group"))
                .execute().body().getObjects().get(0).getId();
    }

    private void runAndWait(ActiveLiveTimerTask task) {
        // run() is called directly on the test thread, but the result can still arrive later
        // through the callback, hence the wait on events.
        task.run();
        Waiting.until(() -> !events.isEmpty());
    }

    @Test
    public void activeLiveIsDeliveredByItsId() throws Exception {
        int id = startLive(-501);

        runAndWait(new ActiveLiveTimerTask(activity, service, STREAMER, id, callback));

        assertEquals(List.of("live " + id + " in -501 by " + STREAMER), events);
    }

    @Test
    public void stoppedLiveReportsStop() throws Exception {
        int id = startLive(-502);
        assertEquals(200, service.stopLive(STREAMER, id).execute().code());

        runAndWait(new ActiveLiveTimerTask(activity, service, STREAMER, id, callback));

        assertEquals(List.of("stop"), events);
    }

    @Test
    public void failedCallReportsError() {
        // With the backend down the request cannot succeed, so the task must report error; the
        // live id 1 only fills the argument.
        Backend.stop();

        runAndWait(new ActiveLiveTimerTask(activity, service, STREAMER, 1, callback));

        assertEquals(List.of("error"), events);
    }

    @Test
    public void groupLivesArriveByGroupId() throws Exception {
        int first = startLive(-503);
        int second = service.startLive(STREAMER + 1, new TranslationRequest(-503, "bob", "Bob", "", "Group"))
                .execute().body().getObjects().get(0).getId();

        // The group goes in as a long, unlike the int live ids above; both lives started in group
        // -503 are expected, the streamer's first.
        runAndWait(new ActiveLiveTimerTask(activity, service, STREAMER, (long) -503, callback));

        assertEquals(List.of("live " + first + " in -503 by " + STREAMER, "live " + second + " in -503 by " + (STREAMER + 1)), events);
    }
}
