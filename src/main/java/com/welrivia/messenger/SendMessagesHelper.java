/*
 * Lazily creates one helper with double-checked locking and sends text messages through
 * ConnectionsManager. On success the server's reply is wrapped in a MessageObject and posted with
 * the peer as didReceivedNewMessages on the UI thread. On error nothing is posted and the caller
 * is not told.
 */
package com.welrivia.messenger;

import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLObject;
import com.welrivia.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMessagesHelper {

    private static volatile SendMessagesHelper Instance = null;

    public static SendMessagesHelper getInstance() {
        if (Instance == null) {
            synchronized (SendMessagesHelper.class) {
                if (Instance == null) {
                    Instance = new SendMessagesHelper();
                }
            }
        }
        return Instance;
    }

    /** Sends a text message to the dialog and shows it there as soon as the server took it. */
    public void sendMessage(String message, final long peer, MessageObject replyToMsg, TLObject webPage, boolean searchLinks,
                            ArrayList<TLObject> entities, TLObject replyMarkup, HashMap<String, String> params) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = peer;
        req.message = message;
        // The MessageObject shown on screen is built from the server's response, so its id and
        // text come from the reply, not from the message argument.
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            if (error == null) {
                ArrayList<MessageObject> objects = new ArrayList<>();
                objects.add(new MessageObject((TLRPC.Message) response));
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedNewMessages, peer, objects));
            }
        });
    }
}
