/*
 * loadConfig asks the server for the own user through TL_inputUserSelf and stores the first object
 * of the reply. Reads made before that reply, or after an error, get null from getCurrentUser and
 * 0 from getClientUserId. The accessors are synchronized so the callback's write and every reader
 * share one lock.
 */
package com.welrivia.messenger;

import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLRPC;

/**
 * The signed-in account. The servers sign it in at start; signing in is not part of this app.
 */
public class UserConfig {

    private static TLRPC.User currentUser;

    public static void loadConfig() {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        req.id.add(new TLRPC.TL_inputUserSelf());
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
            if (error == null) {
                setCurrentUser((TLRPC.User) ((TLRPC.Vector) response).objects.get(0));
            }
        });
    }

    private static synchronized void setCurrentUser(TLRPC.User user) {
        currentUser = user;
    }

    public static synchronized TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public static synchronized int getClientUserId() {
        return currentUser != null ? currentUser.id : 0;
    }
}
