/*
 * Builds the setting the streamer tests need. It starts the stub backend and optionally grants the
 * video permissions. It then wires Robolectric so that binding to LiveVideoBroadcaster returns the
 * instance kept in broadcaster, and launches LaunchActivity. Tests open chats and the streamer
 * through the same taps a user makes, and read the current screen with top().
 */
package com.welrivia.live2.rtmp_streamer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import com.welrivia.Views;
import com.welrivia.Waiting;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ChatActivity;
import com.welrivia.ui.LaunchActivity;
import com.welrivia.ui._ChatActivityEnterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.antmedia.android.broadcaster.LiveVideoBroadcaster;
import io.antmedia.android.broadcaster.utils.PermissionsUtil;
import stubs.Backend;

/** Plays the host's part for the streamer: permissions, the bound service, the running app. */
class Host {

    final ActivityController<LaunchActivity> controller;
    final LaunchActivity activity;
    final LiveVideoBroadcaster broadcaster;

    Host(boolean grant) throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            // Without this grant, the streamer asks for the permissions when it opens.
            shadowOf(app).grantPermissions(PermissionsUtil.VIDEO_PERMISSIONS);
        }
        broadcaster = Robolectric.setupService(LiveVideoBroadcaster.class);
        // The binding is registered before the activity is built, so the screens bind to this same
        // broadcaster and tests can query it, for example its camera id.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiveVideoBroadcaster.class), broadcaster.onBind(null));
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
    }

    /** Leaves the app, so that the screens' timers stop with the test. */
    void leave() {
        controller.pause();
    }

    BaseFragment top() {
        return activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
    }

    /** Opens the chat and returns its input once the backend has answered. */
    _ChatActivityEnterView openChat(String key, int id) {
        Bundle args = new Bundle();
        args.putInt(key, id);
        // Waits for one request beyond those logged before the chat was presented, which is the
        // chat's own load.
        int before = Backend.requests.size();
        activity.presentFragment(new ChatActivity(args));
        Waiting.forRequests(before + 1);
        return Views.find(top().getFragmentView(), _ChatActivityEnterView.class);
    }

    /** Opens the streamer through the chat's live button. */
    LiveRtmpStreamerFragment openStreamer(int chatId) {
        // Child 1 of the attach layout is the live button; in chats that don't offer it,
        // LiveButtonTest finds only one child.
        openChat("chat_id", chatId).getAttachLayout().getChildAt(1).performClick();
        // The streamer is pushed asynchronously, hence the wait.
        Waiting.until(() -> top() instanceof LiveRtmpStreamerFragment);
        return (LiveRtmpStreamerFragment) top();
    }
}
