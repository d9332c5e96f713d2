/*
 * Static checks on TLRPC.Chat kinds and admin rights, which canWriteToChat combines.
 */
package com.welrivia.messenger;

import com.welrivia.tgnet.TLRPC;

public class ChatObject {

    public static boolean isChannel(TLRPC.Chat chat) {
        return chat instanceof TLRPC.TL_channel || chat instanceof TLRPC.TL_channelForbidden;
    }

    public static boolean hasAdminRights(TLRPC.Chat chat) {
        return chat != null && (chat.creator || chat.admin);
    }

    /** In a broadcast channel only its admins write; a chat the account has left takes nothing. */
    public static boolean canWriteToChat(TLRPC.Chat chat) {
        if (chat == null || chat instanceof TLRPC.TL_chatForbidden || chat instanceof TLRPC.TL_channelForbidden) {
            return false;
        }
        // Plain chats and megagroups accept messages from anyone. Other channels accept them only
        // from the creator or an admin. A forbidden channel counts as a channel, but the check
        // above has already refused it.
        return !isChannel(chat) || chat.megagroup || hasAdminRights(chat);
    }
}
