/*
 * Drives the messenger core against the in-process ConnectionsManager and checks both the
 * resulting state and what is posted to NotificationCenter. The core here is MessagesController,
 * SendMessagesHelper and StickersQuery. A Recorder subscribes to the notification ids a test cares
 * about and keeps every post's argument array. Assertions therefore index into posts by order and
 * by argument position. Server state is read back with request(), which works only because the
 * ConnectionsManager in use answers on the calling thread before sendRequest returns. tearDown
 * unsubscribes the recorder, so observers on the shared NotificationCenter do not outlive their
 * test.
 */
package com.welrivia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welrivia.messenger.query.StickersQuery;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLObject;
import com.welrivia.tgnet.TLRPC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessengerCoreTest {

    /** Records what the core posts. */
    private static class Recorder implements NotificationCenter.NotificationCenterDelegate {
        /**
         * One entry per post, holding the args array as given; the notification id is not stored,
         * so a Recorder listening to several ids cannot tell them apart.
         */
        final List<Object[]> posts = new ArrayList<>();
        /**
         * Kept so that remove() unsubscribes from exactly the ids subscribed to.
         */
        final int[] ids;

        Recorder(int... ids) {
            this.ids = ids;
            for (int id : ids) {
                NotificationCenter.getInstance().addObserver(this, id);
            }
        }

        @Override
        public void didReceivedNotification(int id, Object... args) {
            posts.add(args);
        }

        void remove() {
            for (int id : ids) {
                NotificationCenter.getInstance().removeObserver(this, id);
            }
        }
    }

    private Recorder recorder;

    @After
    public void tearDown() {
        if (recorder != null) {
            recorder.remove();
        }
    }

    private static TLObject[] request(TLObject req) {
        // Slot 0 gets the response and slot 1 the TL_error, and one of them stays null. Both are
        // filled before the method returns only because the delegate runs synchronously.
        TLObject[] answer = new TLObject[2];
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            answer[0] = response;
            answer[1] = error;
        });
        return answer;
    }

    private static List<Integer> members(int chatId) {
        TLRPC.TL_channels_getParticipants req = new TLRPC.TL_channels_getParticipants();
        // Builds the input channel from the chat cached in MessagesController, then lists the
        // member ids the server currently holds, in the server's order.
        req.channel = MessagesController.getInputChannel(MessagesController.getInstance().getChat(chatId));
        List<Integer> ids = new ArrayList<>();
        for (TLRPC.ChatParticipant participant : ((TLRPC.ChatParticipants) request(req)[0]).participants) {
            ids.add(participant.user_id);
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static MessageObject onlyMessage(Object[] args) {
        // In new-message posts, argument 1 is the list of messages and argument 0 the dialog id,
        // as the tests below read them.
        ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[1];
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    @Test
    public void sentMessageComesBackAtOnce() {
        recorder = new Recorder(NotificationCenter.didReceivedNewMessages);

        SendMessagesHelper.getInstance().sendMessage("hello", -1001, null, null, false, null, null, null);

        // The dialog id is compared as a boxed Long, so the literal must be -1001L; an Integer
        // -1001 would not be equal.
        assertEquals(-1001L, recorder.posts.get(0)[0]);
        MessageObject message = onlyMessage(recorder.posts.get(0));
        assertEquals("hello", message.messageText.toString());
        // A sent message must be posted at once and be owned by the signed-in user, with no later
        // update needed.
        assertEquals(UserConfig.getClientUserId(), message.messageOwner.from_id);
    }

    @Test
    public void otherUsersMessageArrives() {
        recorder = new Recorder(NotificationCenter.didReceivedNewMessages);

        ConnectionsManager.getInstance().pushMessage(-1001, 102, "see you");

        assertEquals(-1001L, recorder.posts.get(0)[0]);
        MessageObject message = onlyMessage(recorder.posts.get(0));
        assertEquals("see you", message.messageText.toString());
        // The sender's name is read from the controller's user cache, so user 102 must be known
        // there when the push arrives.
        assertEquals("Carla", MessagesController.getInstance().getUser(message.messageOwner.from_id).first_name);
    }

    @Test
    public void kickedUserLeavesTheChatAndTheGivenInfo() {
        recorder = new Recorder(NotificationCenter.chatInfoDidLoaded);
        TLRPC.TL_channelFull info = new TLRPC.TL_channelFull();
        info.id = 1002;
        info.participants = new TLRPC.ChatParticipants();
        // The info object is filled from the server's current member list, so that its size can be
        // compared with the server's after the kick.
        for (int id : members(1002)) {
            TLRPC.ChatParticipant participant = new TLRPC.ChatParticipant();
            participant.user_id = id;
            info.participants.participants.add(participant);
        }
        TLRPC.User eve = MessagesController.getInstance().getUser(104);

        MessagesController.getInstance().deleteUserFromChat(1002, eve, info);

        assertFalse(members(1002).contains(104));
        // The very info object passed in must be the one posted, with the kicked user taken out of
        // it.
        assertSame(info, recorder.posts.get(0)[0]);
        assertEquals(members(1002).size(), info.participants.participants.size());
    }

    @Test
    public void kickingSomeoneNotInTheChatPostsNothing() {
        recorder = new Recorder(NotificationCenter.chatInfoDidLoaded);
        TLRPC.ChatFull info = new TLRPC.ChatFull();
        // The participant list is empty, so user 103 is not in it; the test expects no
        // chatInfoDidLoaded post at all.
        info.participants = new TLRPC.ChatParticipants();

        MessagesController.getInstance().deleteUserFromChat(1001, MessagesController.getInstance().getUser(103), info);

        assertTrue(recorder.posts.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletedHistoryPostsExactlyThatUsersMessages() {
        TLRPC.Chat chat = MessagesController.getInstance().getChat(1002);
        // A first delete wipes whatever history user 102 already has in channel 1002, so only the
        // three messages pushed below count.
        MessagesController.getInstance().deleteUserChannelHistory(chat, MessagesController.getInstance().getUser(102), 0);
        Recorder arrivals = new Recorder(NotificationCenter.didReceivedNewMessages);
        ConnectionsManager.getInstance().pushMessage(-1002, 102, "first");
        ConnectionsManager.getInstance().pushMessage(-1002, 103, "second");
        ConnectionsManager.getInstance().pushMessage(-1002, 102, "third");
        // arrivals is not the field that tearDown cleans up, so it is unsubscribed here; its
        // recorded posts stay readable.
        arrivals.remove();
        recorder = new Recorder(NotificationCenter.messagesDeleted);

        // Called twice. The first post must list the ids of the first and third pushed messages
        // (both from 102, in push order). The second must list none, since nothing is left.
        MessagesController.getInstance().deleteUserChannelHistory(chat, MessagesController.getInstance().getUser(102), 0);
        MessagesController.getInstance().deleteUserChannelHistory(chat, MessagesController.getInstance().getUser(102), 0);

        List<Integer> deleted = (List<Integer>) recorder.posts.get(0)[0];
        assertEquals(List.of(onlyMessage(arrivals.posts.get(0)).getId(), onlyMessage(arrivals.posts.get(2)).getId()), deleted);
        assertTrue(((List<Integer>) recorder.posts.get(1)[0]).isEmpty());
    }

    @Test
    public void removalFromAChatMakesItForbidden() {
        recorder = new Recorder(NotificationCenter.updateInterfaces);

        // The account is dropped from the chat's members, so the chat sent back is a forbidden one
        // and writing to it must be refused.
        ConnectionsManager.getInstance().pushRemovalFromChat(1005);

        assertEquals(1, recorder.posts.size());
        assertTrue(MessagesController.getInstance().getChat(1005) instanceof TLRPC.TL_channelForbidden);
        assertFalse(ChatObject.canWriteToChat(MessagesController.getInstance().getChat(1005)));
    }

    @Test
    public void stickerSetIsFoundByShortNameOnly() {
        TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
        req.stickerset = new TLRPC.TL_inputStickerSetShortName();
        req.stickerset.short_name = "dogs_by_hola_stickers_bot";
        TLRPC.TL_messages_stickerSet set = (TLRPC.TL_messages_stickerSet) request(req)[0];
        assertEquals("Dogs", set.set.title);
        assertEquals(3, set.documents.size());

        // The same request object is reused with only the short name changed; an unknown name
        // gives a null response plus the error text.
        req.stickerset.short_name = "unknown_by_hola_stickers_bot";
        TLObject[] answer = request(req);
        assertNull(answer[0]);
        assertEquals("STICKERSET_INVALID", ((TLRPC.TL_error) answer[1]).text);
    }

    @Test
    public void installedSetIsInstalledAndPosted() {
        recorder = new Recorder(NotificationCenter.stickersDidLoaded);
        TLRPC.StickerSet birds = new TLRPC.StickerSet();
        birds.id = 5003;
        // Going by the assertions, a third argument of 0 leaves the set uninstalled and 2 installs
        // it. The first call only fixes the starting state, and each call posts once.
        StickersQuery.removeStickersSet(ApplicationLoader.applicationContext, birds, 0, null, false);
        assertFalse(StickersQuery.isStickerPackInstalled(5003));

        StickersQuery.removeStickersSet(ApplicationLoader.applicationContext, birds, 2, null, false);

        assertTrue(StickersQuery.isStickerPackInstalled(5003));
        assertEquals(2, recorder.posts.size());
    }

    @Test
    public void unreadFeaturedSetsFollowTheServerUntilMarkedRead() {
        recorder = new Recorder(NotificationCenter.featuredStickersDidLoaded);
        // Fetched straight from the server first, so the expected unread list is whatever the
        // server holds now.
        TLRPC.TL_messages_stickerSets featured = (TLRPC.TL_messages_stickerSets) request(new TLRPC.TL_messages_getFeaturedStickers())[0];

        StickersQuery.checkFeaturedStickers();
        assertEquals(1, recorder.posts.size());
        assertEquals(featured.unread, StickersQuery.getUnreadStickerSets());

        // After marking read and checking again, both the local unread list and the server's must
        // be empty; the ConnectionsManager in use clears the unread flag of every set on
        // readFeaturedStickers.
        StickersQuery.markFaturedStickersAsRead(true);
        StickersQuery.checkFeaturedStickers();
        assertTrue(StickersQuery.getUnreadStickerSets().isEmpty());
        assertTrue(((TLRPC.TL_messages_stickerSets) request(new TLRPC.TL_messages_getFeaturedStickers())[0]).unread.isEmpty());
    }
}
