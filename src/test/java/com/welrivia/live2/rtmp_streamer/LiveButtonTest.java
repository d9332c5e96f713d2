/*
 * Checks the chat's live button through Host. In chat 1001 the button opens the streamer with the
 * group's negative dialog id. It appears as a second attach-layout child only in some chats. A
 * contact row in the bottom navigation's contacts list opens that user's chat.
 */
package com.welrivia.live2.rtmp_streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveButtonTest {

    @Test
    public void liveButtonOpensTheStreamerForTheChat() throws Exception {
        Host host = new Host(true);
        LiveRtmpStreamerFragment streamer = host.openStreamer(1001);
        assertEquals(-1001L, streamer.getArguments().getLong("dialog_id"));
    }

    @Test
    public void liveButtonIsOfferedToListedUsersAndAdminsOnly() throws Exception {
        Host host = new Host(true);
        // Chats 1002 and 1004 offer the live button, while chat 1003 and the private chat with
        // user 102 show only the one other child.
        assertEquals(2, host.openChat("chat_id", 1002).getAttachLayout().getChildCount());
        assertEquals(2, host.openChat("chat_id", 1004).getAttachLayout().getChildCount());
        assertEquals(1, host.openChat("chat_id", 1003).getAttachLayout().getChildCount());
        assertEquals(1, host.openChat("user_id", 102).getAttachLayout().getChildCount());
    }

    @Test
    public void contactOpensItsChat() throws Exception {
        Host host = new Host(true);
        ((com.welrivia.ui.views._BottomNavigationView) host.top().getFragmentView()).getContactsButton().performClick();
        android.widget.ListView list = (android.widget.ListView) host.top().getFragmentView();

        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(host.top() instanceof com.welrivia.ui.ChatActivity);
        // The chat is pushed above the contacts screen, giving two fragments, and takes the first
        // contact's name as its title.
        assertEquals(2, host.activity.getFragmentsStack().size());
        assertEquals("Bob Stone", host.top().getActionBar().getTitle().toString());
    }
}
