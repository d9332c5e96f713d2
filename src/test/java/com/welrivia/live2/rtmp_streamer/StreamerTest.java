/*
 * Exercises LiveRtmpStreamerFragment as Anna, user 100, streaming through Host. A
 * NotificationCenter observer captures outgoing chat messages into sent, so tests can wait on
 * notices such as the start and finish texts. Incoming messages go through ConnectionsManager, and
 * the live's state is checked via RetrofitService. Comments are read by binding the list adapter's
 * rows directly. Each test must call open first, since it creates the Host that the helpers and
 * the teardown use.
 */
package com.welrivia.live2.rtmp_streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivia.Views;
import com.welrivia.Waiting;
import com.welrivia.live2.model.TranslationPutRequest;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.NotificationCenter;
import com.welrivia.messenger.R;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.tgnet.ConnectionsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.antmedia.android.broadcaster.utils.PermissionsUtil;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class StreamerTest {

    private final List<String> sent = new ArrayList<>();
    /**
     * args[1] holds the list of new messages; each message's text is recorded in arrival order.
     */
    private final NotificationCenter.NotificationCenterDelegate messages = (id, args) -> {
        for (Object message : (List<?>) args[1]) {
            sent.add(((com.welrivia.messenger.MessageObject) message).messageText.toString());
        }
    };
    private Host host;
    private RetrofitService service;

    /**
     * Creates the host and service and starts recording sent messages; grant chooses whether the
     * video permissions are already given.
     */
    private void open(boolean grant) throws Exception {
        host = new Host(grant);
        service = RetrofitFactory.getInstance(host.activity).getRetrofitService();
        NotificationCenter.getInstance().addObserver(messages, NotificationCenter.didReceivedNewMessages);
    }

    @After
    public void tearDown() throws Exception {
        host.leave();
        NotificationCenter.getInstance().removeObserver(messages, NotificationCenter.didReceivedNewMessages);
        // Starting the backend again leaves it running for the next test, even after a test has
        // stopped it.
        Backend.start();
    }

    private View view(int id) {
        return host.top().getFragmentView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int activeLive() throws Exception {
        // Reads the first active live of chat -1002 for user 100, and fails when none is active.
        return service.getActiveLiveByChatId(100, -1002).execute().body().getData().get(0).getId();
    }

    private void start() {
        view(R.id.btnLiveStart).performClick();
        // Going live is confirmed by the start notice that the streamer posts into the chat.
        Waiting.until(() -> sent.contains("Hola Live started.Start"));
    }

    private List<String[]> comments() {
        RecyclerView list = (RecyclerView) view(R.id.list);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound into a fresh holder of view type 0, so rows are read whether or
            // not they are laid out on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(new String[]{Views.text(holder.itemView, R.id.username).trim(), Views.text(holder.itemView, R.id.message)});
        }
        return rows;
    }

    private ListView menuOfComment(int index) {
        RecyclerView list = (RecyclerView) view(R.id.list);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, index);
        // Clicking a bound comment row opens its menu dialog, whose list holds the actions.
        holder.itemView.performClick();
        return Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void goingLiveStopsTheLeftoverPublishesCountsViewersAndStops() throws Exception {
        open(true);
        // A live already running for the same chat has to be stopped when the streamer opens; the
        // backend then answers 404 for it.
        int leftover = service.startLive(100, new TranslationRequest(-1002, "anna", "Anna", "Lee", "Live fans")).execute().body().getObjects().get(0).getId();
        host.openStreamer(1002);
        Waiting.until(() -> {
            try {
                return service.getActiveLive(100, leftover).execute().code() == 404;
            } catch (Exception e) {
                return false;
            }
        });
        // The default resolution is 640X480. The dialog offers three sizes, and the third one is
        // 1280X720.
        Waiting.until(() -> text(R.id.tvResolution).equals("640X480"));

        view(R.id.tvResolution).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog sizes = (AlertDialog) ((android.app.DialogFragment) host.activity.getFragmentManager().findFragmentByTag("resolution_dialog")).getDialog();
        assertEquals(3, sizes.getListView().getCount());
        sizes.getListView().performItemClick(null, 2, 2);
        Waiting.until(() -> text(R.id.tvResolution).equals("1280X720"));
        view(R.id.ivSwitchCamera).performClick();
        // After switching, the broadcaster reports camera 0.
        assertEquals(0, host.broadcaster.getCurrentCameraId());

        start();
        service.addTranslationCount(101, new TranslationPutRequest(-1002, 100, "bob", "Bob", "Stone")).execute();
        // Once live, the FLV recording file already contains data.
        assertTrue(new java.io.File(io.antmedia.android.broadcaster.utils.PrefsUtil.getFlvFile(host.activity)).length() > 0);
        Waiting.until(() -> text(R.id.tvViewerCount).equals("1"));

        // Closing sends the finish notice, shows the statistics screen and leaves no active live
        // in the chat.
        view(R.id.ivClose).performClick();
        Waiting.until(() -> sent.contains("Hola Live finished.Stop"));
        assertTrue(host.top() instanceof LiveRtmpStreamerStatisticFragment);
        assertTrue(service.getActiveLiveByChatId(100, -1002).execute().body().getData().isEmpty());
    }

    @Test
    public void commentsAreTaggedShownByNameAndLeaveWhenDeleted() throws Exception {
        open(true);
        host.openStreamer(1002);
        start();

        ((EditText) view(R.id.ed_comment)).setText("hi");
        // Own comments go out tagged with the dialog id and the streamer's id 100. Incoming ones
        // are kept only if they carry that tag, so 'plain chat' and the -1002_102 comment are
        // dropped.
        view(R.id.btn_stream_send).performClick();
        ConnectionsManager.getInstance().pushMessage(-1002, 103, "Hola Live commented.-1002_100great");
        ConnectionsManager.getInstance().pushMessage(-1002, 103, "plain chat");
        ConnectionsManager.getInstance().pushMessage(-1002, 102, "Hola Live commented.-1002_102elsewhere");

        assertTrue(sent.contains("Hola Live commented.-1002_100hi"));
        List<String[]> rows = comments();
        assertEquals(2, rows.size());
        // Rows show the sender's full name; the own comment is first because it was added first.
        assertEquals("Anna Lee", rows.get(0)[0]);
        assertEquals("hi", rows.get(0)[1]);
        assertEquals("Dan Wu", rows.get(1)[0]);
        assertEquals("great", rows.get(1)[1]);

        ListView menu = menuOfComment(1);
        // Here the menu has three actions, and the third one removes every comment from that
        // sender.
        assertEquals(3, menu.getCount());
        assertEquals("Delete all from Dan Wu", menu.getAdapter().getItem(2).toString());
        menu.performItemClick(null, 2, 2);

        assertEquals(1, comments().size());
        activeLiveStop();
    }

    private void activeLiveStop() throws Exception {
        service.stopLive(100, activeLive()).execute();
    }

    @Test
    public void banInAMegagroupNoticesAndRemoves() throws Exception {
        open(true);
        host.openStreamer(1002);
        ConnectionsManager.getInstance().pushMessage(-1002, 103, "Hola Live commented.-1002_100spam");

        // The first menu item bans Dan Wu. A tagged notice naming him is sent, and he no longer
        // appears among the channel's participants.
        menuOfComment(0).performItemClick(null, 0, 0);

        assertTrue(sent.stream().anyMatch(text -> text.startsWith("Hola Live commented.-1002_100") && text.contains("Dan Wu")));
        com.welrivia.tgnet.TLRPC.TL_channels_getParticipants req = new com.welrivia.tgnet.TLRPC.TL_channels_getParticipants();
        req.channel = MessagesController.getInputChannel(MessagesController.getInstance().getChat(1002));
        // The participant check runs inside the request's callback.
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            for (com.welrivia.tgnet.TLRPC.ChatParticipant participant : ((com.welrivia.tgnet.TLRPC.ChatParticipants) response).participants) {
                assertFalse(participant.user_id == 103);
            }
        });
    }

    @Test
    public void removingFromAGroupAsksFirst() throws Exception {
        open(true);
        host.openStreamer(1001);
        ConnectionsManager.getInstance().pushMessage(-1001, 102, "Hola Live commented.-1001_100hello");

        // Chat 1001 offers a single action, which asks for confirmation before removing the user.
        ListView menu = menuOfComment(0);
        assertEquals(1, menu.getCount());
        menu.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(sent.stream().anyMatch(text -> text.startsWith("Hola Live commented.-1001_100") && text.contains("Carla Diaz")));
        com.welrivia.tgnet.TLRPC.TL_messages_deleteChatUser again = new com.welrivia.tgnet.TLRPC.TL_messages_deleteChatUser();
        again.chat_id = 1001;
        again.user_id = MessagesController.getInputUser(MessagesController.getInstance().getUser(102));
        // Removing user 102 a second time must fail, because the first removal already took
        // effect.
        ConnectionsManager.getInstance().sendRequest(again, (response, error) -> assertEquals("USER_NOT_PARTICIPANT", error.text));
    }

    @Test
    public void lostConnectionShowsItsDialogOnceAndStops() throws Exception {
        open(true);
        host.openStreamer(1002);
        start();
        int live = activeLive();

        // With the backend stopped, the streamer ends the live and sends the finish notice.
        Backend.stop();
        Waiting.until(() -> sent.contains("Hola Live finished.Stop"));
        // The pause and idle let any later loss reports run, so the count checks that the dialog
        // appeared only once.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage().toString().equals("The connection was lost.")).count());
        // The start button is visible again, so the user can go live anew.
        assertEquals(View.VISIBLE, view(R.id.btnLiveStart).getVisibility());
        // The backend is restarted to stop the live that stayed active on it.
        Backend.start();
        service.stopLive(100, live).execute();
    }

    @Test
    public void liveEndedByTheServerClosesTheScreen() throws Exception {
        open(true);
        LiveRtmpStreamerFragment streamer = host.openStreamer(1002);
        start();

        // A stop made through the service, not the screen, closes the streamer and shows a toast.
        service.stopLive(100, activeLive()).execute();

        Waiting.until(() -> !host.activity.getFragmentsStack().contains(streamer));
        assertEquals("The broadcast has ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenLeadToTheSettings() throws Exception {
        open(false);
        host.openStreamer(1002);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The request made when the streamer opened without the permissions.
        Object asked = shadowOf(host.activity).getLastRequestedPermission();
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(PermissionsUtil.VIDEO_PERMISSIONS[0], true);

        // With the rationale flag set, a denial makes the streamer ask again, as a new request
        // with the same code.
        host.activity.onRequestPermissionsResult(PermissionsUtil.REQUEST_CODE, PermissionsUtil.VIDEO_PERMISSIONS, denied);
        assertNotSame(asked, shadowOf(host.activity).getLastRequestedPermission());
        assertEquals(PermissionsUtil.REQUEST_CODE, shadowOf(host.activity).getLastRequestedPermission().requestCode);

        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(PermissionsUtil.VIDEO_PERMISSIONS[0], false);
        // Without the rationale, a denial shows a dialog whose positive button opens the app's
        // details page in the settings.
        host.activity.onRequestPermissionsResult(PermissionsUtil.REQUEST_CODE, PermissionsUtil.VIDEO_PERMISSIONS, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent settings = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
