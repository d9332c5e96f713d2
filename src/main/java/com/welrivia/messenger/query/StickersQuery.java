/*
 * Holds the installed sticker sets and the unread featured set ids in static lists. The lists are
 * replaced on the UI thread only when a ConnectionsManager reply succeeds, then announced with
 * stickersDidLoaded or featuredStickersDidLoaded. A failed load leaves the old lists and posts
 * nothing. Install and uninstall both end by reloading the full installed list, so
 * isStickerPackInstalled reflects a change only after that second reply arrives.
 */
package com.welrivia.messenger.query;

import android.content.Context;
import android.widget.Toast;

import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.NotificationCenter;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLObject;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

/**
 * The account's installed sticker sets and the featured ones it has not seen yet.
 */
public class StickersQuery {

    private static ArrayList<TLRPC.StickerSet> stickerSets = new ArrayList<>();
    private static ArrayList<Long> unreadStickerSets = new ArrayList<>();

    public static void checkStickers(int type) {
        loadStickers();
    }

    private static void loadStickers() {
        ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_messages_getAllStickers(), (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    // The list is swapped wholesale, so callers that hold the old reference keep
                    // the old contents.
                    stickerSets = ((TLRPC.TL_messages_stickerSets) response).sets;
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.stickersDidLoaded, 0);
                });
            }
        });
    }

    public static void checkFeaturedStickers() {
        ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_messages_getFeaturedStickers(), (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    // Only the unread ids are kept from the featured reply.
                    unreadStickerSets = ((TLRPC.TL_messages_stickerSets) response).unread;
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.featuredStickersDidLoaded);
                });
            }
        });
    }

    public static ArrayList<Long> getUnreadStickerSets() {
        return unreadStickerSets;
    }

    /**
     * A linear scan of the last loaded list. Before the first successful load the list is empty,
     * so every id gives false.
     */
    public static boolean isStickerPackInstalled(long id) {
        for (TLRPC.StickerSet set : stickerSets) {
            if (set.id == id) {
                return true;
            }
        }
        return false;
    }

    public static void markFaturedStickersAsRead(boolean query) {
        // With nothing unread, the method returns before posting or sending anything.
        if (unreadStickerSets.isEmpty()) {
            return;
        }
        // Clears the same list that getUnreadStickerSets returned, so earlier callers see it
        // empty. The local state and the notification change before the server is told, and the
        // server is told only when query is true.
        unreadStickerSets.clear();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.featuredStickersDidLoaded);
        if (query) {
            ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_messages_readFeaturedStickers(), (response, error) -> {
            });
        }
    }

    /** hide 2 installs the set; any other value removes it. The installed list then reloads. */
    public static void removeStickersSet(final Context context, TLRPC.StickerSet stickerSet, int hide, BaseFragment baseFragment, boolean showSettings) {
        // The set is addressed by its id and access_hash together, both copied from the given
        // stickerSet.
        TLRPC.TL_inputStickerSetID input = new TLRPC.TL_inputStickerSetID();
        input.id = stickerSet.id;
        input.access_hash = stickerSet.access_hash;
        TLObject req;
        if (hide == 2) {
            TLRPC.TL_messages_installStickerSet install = new TLRPC.TL_messages_installStickerSet();
            install.stickerset = input;
            req = install;
        } else {
            TLRPC.TL_messages_uninstallStickerSet uninstall = new TLRPC.TL_messages_uninstallStickerSet();
            uninstall.stickerset = input;
            req = uninstall;
        }
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Success reloads all installed sets, and that reload posts stickersDidLoaded once
                // the new list is in place.
                loadStickers();
            } else {
                // On failure, the server's error text is shown in a short toast on the UI thread
                // and the lists stay unchanged.
                Toast.makeText(context, error.text, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
