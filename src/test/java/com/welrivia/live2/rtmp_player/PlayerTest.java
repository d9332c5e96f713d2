/*
 * Drives the viewer screen, LiveRtmpPlayerFragment, against the stub backend inside
 * LaunchActivity. Each test first has Bob, user 101, start a live in a group through
 * RetrofitService, then presents the player with that stream's ids and URLs. It then checks what
 * the screen shows and what the backend counts. Viewer counts are read back as user 100 and polled
 * with Waiting, since the player reports them asynchronously. Chat events arrive as
 * ConnectionsManager pushes, and dialogs and toasts are read from Robolectric shadows. liveId is
 * shared by the helpers and the teardown, so bobGoesLive must run before watch and before the
 * teardown stops the live.
 */
package com.welrivia.live2.rtmp_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivia.Views;
import com.welrivia.Waiting;
import com.welrivia.live2.LiveConstant;
import com.welrivia.live2.dialog.ComplaintDialog;
import com.welrivia.live2.model.GetCurrentTranslationResponse;
import com.welrivia.live2.model.TranslationPutRequest;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.messenger.R;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.Components.LivePlayerFloatingView;
import com.welrivia.ui.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private org.robolectric.android.controller.ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    private RetrofitService service;
    /**
     * Set by bobGoesLive and read by watch, watching and the teardown; it stays 0 in a test that
     * never starts a live.
     */
    private int liveId;
    private GetCurrentTranslationResponse.ObjectsBean live;

    @Before
    public void setUp() throws Exception {
        // The stub backend runs before the activity and the service are created, so every call the
        // test makes reaches it.
        Backend.start();
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        service = RetrofitFactory.getInstance(activity).getRetrofitService();
    }

    @After
    public void bobStops() throws Exception {
        // Pausing first stops the screen's timers and polling along with the test, as Host.leave
        // does for the streamer. Stopping the live afterwards means the next test starts with no
        // active stream.
        controller.pause();
        service.stopLive(101, liveId).execute();
    }

    /** Bob goes live in the chat; the media host knows his HLS stream. */
    private void bobGoesLive(int chatId) throws Exception {
        // The group's dialog id is the negative chat id, so chat 1002 becomes -1002 in the
        // request; the first returned object is the new live.
        live = service.startLive(101, new TranslationRequest(-chatId, "bob", "Bob", "Stone", "Group")).execute().body().getObjects().get(0);
        liveId = live.getId();
        // Robolectric's MediaPlayer only prepares sources it has been told about, so this
        // registers the HLS URL with a 600000 ms duration and no preparation delay, letting
        // playback start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live.getLinks().getLIVE_PLAYER_HLS_URL()), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * Takes the URLs explicitly so a test can pass an empty or broken one; user_id is Bob's 101,
     * the same id that tags this stream's comments.
     */
    private LiveRtmpPlayerFragment watch(int chatId, String hls, String rtmp) {
        Bundle args = new Bundle();
        args.putLong("dialog_id", -chatId);
        args.putInt("user_id", 101);
        args.putInt("stream_id", liveId);
        args.putString(LiveConstant.LIVE_KEY_PLAYER_HLS_URL, hls);
        args.putString(LiveConstant.LIVE_KEY_PLAYER_RTMP_URL, rtmp);
        LiveRtmpPlayerFragment player = new LiveRtmpPlayerFragment(args);
        activity.presentFragment(player);
        // Running the main looper's queued work lets the fragment finish building its views before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private LiveRtmpPlayerFragment watch(int chatId) {
        // Uses the links of the live that bobGoesLive started, so that call must come first.
        return watch(chatId, live.getLinks().getLIVE_PLAYER_HLS_URL(), live.getLinks().getLIVE_PLAYER_URL());
    }

    private BaseFragment top() {
        return activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
    }

    private int watching() throws Exception {
        // Asks as user 100 for the live's first entry and reads its viewer count.
        return service.getActiveLive(100, liveId).execute().body().getData().get(0).getLive_count();
    }

    /**
     * Polls because the player joins and leaves the count asynchronously; a failing call is
     * treated as not yet.
     */
    private void awaitWatching(int count) {
        Waiting.until(() -> {
            try {
                return watching() == count;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private String lastDialogMessage() {
        // Throws if no dialog has been shown or the latest one is not an AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void playsCountsTheViewerAndCyclesTheOverlay() throws Exception {
        bobGoesLive(1002);
        LiveRtmpPlayerFragment player = watch(1002);
        View view = player.getFragmentView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.aspect_ratio).getVisibility());
        awaitWatching(1);
        Waiting.until(() -> ((TextView) view.findViewById(R.id.tvViewerCount)).getText().toString().equals("1"));

        // Taps on the root cycle the overlay. The first tap hides the toolbar, the second hides
        // the comment input, and the third brings the input back.
        view.findViewById(R.id.root_layout).performClick();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.live_rtmp_toolbar).getVisibility());
        view.findViewById(R.id.root_layout).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.comments_input).getVisibility());
        view.findViewById(R.id.root_layout).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.comments_input).getVisibility());

        ((EditText) view.findViewById(R.id.ed_comment)).setText("nice");
        view.findViewById(R.id.btn_send).performClick();
        // After 'commented.' comes a tag made of the dialog id and the streamer's id. The list is
        // expected to hold two rows: the sent 'nice' and the one tagged -1002_101. The comment
        // tagged -1002_100 belongs to another streamer and stays out.
        ConnectionsManager.getInstance().pushMessage(-1002, 102, "Hola Live commented.-1002_101wow");
        ConnectionsManager.getInstance().pushMessage(-1002, 102, "Hola Live commented.-1002_100other stream");
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.list)).getAdapter().getItemCount());

        // The first finish notice arrives while the backend still has the live active, and no
        // dialog follows. Only after the live is really stopped does the same notice show a
        // dialog, whose message is the text after 'finished.'.
        ConnectionsManager.getInstance().pushMessage(-1002, 101, "Hola Live finished.Stop");
        Waiting.forRequests(Backend.requests.size());
        assertNull(ShadowDialog.getLatestDialog());
        service.stopLive(101, liveId).execute();
        ConnectionsManager.getInstance().pushMessage(-1002, 101, "Hola Live finished.Stop");
        Waiting.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Stop", lastDialogMessage());
    }

    @Test
    public void pauseUncountsResumeCountsAndPollsAgainAndChannelsHideTheInput() throws Exception {
        bobGoesLive(1003);
        LiveRtmpPlayerFragment player = watch(1003);
        // In chat 1003 the player shows no comment input at all.
        assertEquals(View.GONE, player.getFragmentView().findViewById(R.id.comments_input).getVisibility());
        awaitWatching(1);

        // Pausing drops this viewer from the count, and resuming adds it back. Carla then joining
        // as user 102 brings the backend count to 2, which the screen also shows once it polls
        // again.
        player.onPause();
        awaitWatching(0);

        player.onResume();
        service.addTranslationCount(102, new TranslationPutRequest(-1003, 101, "carla", "Carla", "Diaz")).execute();
        awaitWatching(2);
        Waiting.until(() -> ((TextView) player.getFragmentView().findViewById(R.id.tvViewerCount)).getText().toString().equals("2"));
    }

    @Test
    public void kickedViewerLeaves() throws Exception {
        bobGoesLive(1006);
        LiveRtmpPlayerFragment player = watch(1006);

        // Removal from the chat pops the player right away, so no wait is needed before the check.
        ConnectionsManager.getInstance().pushRemovalFromChat(1006);

        assertFalse(activity.getFragmentsStack().contains(player));
    }

    @Test
    public void rtmpErrorShowsItsMessageAndOtherErrorsEndTheStream() throws Exception {
        bobGoesLive(1002);
        // With an empty HLS URL only the RTMP link is left. Port 1 on localhost refuses the
        // connection, which yields the RTMP-specific message.
        watch(1002, "", "rtmp://localhost:1/live/" + liveId);
        Waiting.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("There is a problem in connecting to the rtmp server", lastDialogMessage());

        // Robolectric fails preparation of this source with the IOException. A non-RTMP error like
        // this shows the stream's end text 'Stop' instead of the connection message.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://localhost:8888/hls/broken.m3u8"), new IOException("unreadable"));
        watch(1002, "https://localhost:8888/hls/broken.m3u8", null);
        assertEquals("Stop", lastDialogMessage());
    }

    @Test
    public void complaintSendsTheChosenTypeAndText() throws Exception {
        bobGoesLive(1002);
        LiveRtmpPlayerFragment player = watch(1002);
        Waiting.forRequests(Backend.requests.size());

        player.getFragmentView().findViewById(R.id.btn_complaint).performClick();
        // The complaint button opens a menu whose first item opens the ComplaintDialog; that
        // fragment is only committed after the looper idles.
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog complaint = (AlertDialog) ((ComplaintDialog) activity.getFragmentManager().findFragmentByTag("complaint_dialog")).getDialog();
        // Three complaint types are offered. The test chooses the second and enters text before
        // the positive button sends the complaint.
        assertEquals(3, complaint.getListView().getCount());
        complaint.getListView().performItemClick(null, 1, 1);
        Views.find(complaint.getWindow().getDecorView(), EditText.class).setText("fake news");
        complaint.getButton(Dialog.BUTTON_POSITIVE).performClick();

        Waiting.until(() -> "Your complaint has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.requests.contains("POST /translation/v1/complaint/"));
    }

    @Test
    public void minimizedPlayerKeepsPlayingAndReopens() throws Exception {
        bobGoesLive(1002);
        LiveRtmpPlayerFragment player = watch(1002);
        awaitWatching(1);

        // Minimizing removes the player from the stack but keeps a floating view playing the
        // stream.
        player.getFragmentView().findViewById(R.id.ivMinimize).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.getFragmentsStack().contains(player));
        LivePlayerFloatingView floating = Views.find(activity.findViewById(android.R.id.content), LivePlayerFloatingView.class);
        assertTrue(floating.isPlaying());
        // The pause gives any leave request time to reach the backend, so a count still at 1 shows
        // that minimizing keeps the viewer counted.
        Thread.sleep(300);
        assertEquals(1, watching());

        // Tapping the floating view reopens a player for the same stream id and removes the
        // floating view.
        floating.performClick();
        assertTrue(top() instanceof LiveRtmpPlayerFragment);
        assertEquals(liveId, top().getArguments().getInt("stream_id"));
        assertNull(Views.find(activity.findViewById(android.R.id.content), LivePlayerFloatingView.class));
    }
}
