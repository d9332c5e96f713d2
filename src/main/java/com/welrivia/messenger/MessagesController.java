/*
 * Keeps users, chats and channel member lists in maps filled from ConnectionsManager replies. It
 * turns request results and server updates into NotificationCenter events on the UI thread. The
 * single instance is created lazily, and its constructor registers the updates delegate, so server
 * updates are processed only after getInstance has run. ApplicationLoader triggers that at start
 * through loadChats. Callbacks that touch only the maps write them directly, while every
 * notification goes through AndroidUtilities.runOnUIThread so observers run on the main thread.
 * The getters return null for ids not yet cached.
 */
package com.welrivia.messenger;

import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLObject;
import com.welrivia.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the users and chats the servers sent, and sends the account's changes to chats.
 */
public class MessagesController {

    /**
     * ConcurrentHashMap lets request callbacks put entries while other threads read, without an
     * explicit lock.
     */
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, ArrayList<TLRPC.ChatParticipant>> channelParticipants = new ConcurrentHashMap<>();

    /**
     * volatile so the double-checked getInstance never hands another thread a partly built
     * instance. The inner check stops two threads from each creating one.
     */
    private static volatile MessagesController Instance = null;

    public static MessagesController getInstance() {
        if (Instance == null) {
            synchronized (MessagesController.class) {
                if (Instance == null) {
                    Instance = new MessagesController();
                }
            }
        }
        return Instance;
    }

    private MessagesController() {
        ConnectionsManager.getInstance().setUpdatesDelegate((update, error) -> AndroidUtilities.runOnUIThread(() -> processUpdate(update)));
    }

    /** Fills the caches with the account's chats and their members. */
    public void loadChats() {
        // On error the caches keep whatever they held. On success the users are cached before the
        // chats, and both are merged by id, overwriting older entries.
        ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_messages_getAllChats(), (response, error) -> {
            if (error == null) {
                TLRPC.TL_messages_chats res = (TLRPC.TL_messages_chats) response;
                putUsers(res.users);
                for (TLRPC.Chat chat : res.chats) {
                    chats.put(chat.id, chat);
                }
            }
        });
    }

    public void putUsers(ArrayList<TLRPC.User> list) {
        for (TLRPC.User user : list) {
            users.put(user.id, user);
        }
    }

    public TLRPC.User getUser(Integer id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    public static TLRPC.InputChannel getInputChannel(TLRPC.Chat chat) {
        TLRPC.InputChannel inputChannel = new TLRPC.InputChannel();
        inputChannel.channel_id = chat.id;
        return inputChannel;
    }

    public static TLRPC.InputUser getInputUser(TLRPC.User user) {
        TLRPC.InputUser inputUser = new TLRPC.InputUser();
        inputUser.user_id = user.id;
        return inputUser;
    }

    /** Removes the user from the chat; a given ChatFull loses that participant and is posted. */
    public void deleteUserFromChat(final int chatId, final TLRPC.User user, final TLRPC.ChatFull info) {
        TLRPC.TL_messages_deleteChatUser req = new TLRPC.TL_messages_deleteChatUser();
        req.chat_id = chatId;
        req.user_id = getInputUser(user);
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            // On error, or when there is no ChatFull or participant list to edit, nothing local
            // changes and nothing is posted.
            if (error != null || info == null || info.participants == null) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                // The list is edited on the UI thread, where screens read it. Only the first entry
                // with the user's id is removed, then the same info object is posted so observers
                // redraw from it.
                for (int a = 0; a < info.participants.participants.size(); a++) {
                    if (info.participants.participants.get(a).user_id == user.id) {
                        info.participants.participants.remove(a);
                        break;
                    }
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.chatInfoDidLoaded, info);
            });
        });
    }

    /** Deletes all of the user's messages in the channel and posts their ids. */
    public void deleteUserChannelHistory(final TLRPC.Chat chat, final TLRPC.User user, int offset) {
        TLRPC.TL_channels_deleteUserHistory req = new TLRPC.TL_channels_deleteUserHistory();
        req.channel = getInputChannel(chat);
        req.user_id = getInputUser(user);
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            if (error == null) {
                // The reply lists the ids of the removed messages. They are posted as a single
                // messagesDeleted argument and are not applied to any cache here.
                ArrayList<Integer> ids = ((TLRPC.TL_messages_affectedMessages) response).messages;
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotificationName(NotificationCenter.messagesDeleted, ids));
            }
        });
    }

    public void markDialogAsRead(long dialogId, int maxPositiveId, int maxNegativeId, int maxDate, boolean was, boolean popup) {
        TLRPC.TL_messages_readHistory req = new TLRPC.TL_messages_readHistory();
        // The request carries the dialog id as peer and maxPositiveId as max_id. The reply is not
        // processed, and no cached state changes here.
        req.peer = dialogId;
        req.max_id = maxPositiveId;
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
        });
    }

    /** Refreshes the stored member list of a channel. */
    public void loadChannelParticipants(final Integer chatId) {
        TLRPC.TL_channels_getParticipants req = new TLRPC.TL_channels_getParticipants();
        // The channel must already be in the chats cache, because its id is read from the cached
        // chat.
        req.channel = getInputChannel(chats.get(chatId));
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            if (error == null) {
                // Replaces the whole stored list for that chat id with the reply's participants.
                channelParticipants.put(chatId, ((TLRPC.ChatParticipants) response).participants);
            }
        });
    }

    private void processUpdate(TLObject update) {
        if (update instanceof TLRPC.TL_updateNewMessage) {
            TLRPC.Message message = ((TLRPC.TL_updateNewMessage) update).message;
            ArrayList<MessageObject> objects = new ArrayList<>();
            objects.add(new MessageObject(message));
            // Posts the dialog id and a one-element MessageObject list, the same shape
            // SendMessagesHelper posts for a sent message.
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedNewMessages, message.dialog_id, objects);
        } else if (update instanceof TLRPC.TL_updateChat) {
            TLRPC.Chat chat = ((TLRPC.TL_updateChat) update).chat;
            // The new chat replaces the cached one, then updateInterfaces is posted with 0. Update
            // types other than these two are dropped.
            chats.put(chat.id, chat);
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 0);
        }
    }
}
