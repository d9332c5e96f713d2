/*
 * Drives the sticker store screen inside LaunchActivity. It covers listing packages, filtering by
 * short name, installing through a row's button, billing for unpaid packages, and toggling through
 * the sticker alert. Before each activity is built, the backend is started and the billing service
 * made unbindable, so the billing path always fails the same way. open() pushes the store and
 * waits for its list, and cell() then finds a row by set title.
 */
package com.welrivia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrivia.Views;
import com.welrivia.Waiting;
import com.welrivia.messenger.query.StickersQuery;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.request.PurchaseRequest;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.Cells._StoreStickerSetCell;
import com.welrivia.ui.Components.RecyclerListView;
import com.welrivia.ui.Components._StickersAlert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class StoreStickersTest {

    private LaunchActivity activity;
    private RecyclerListView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The host has no store app, so nothing answers the billing service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private void open(Bundle args, int sets) {
        // The store gets the Bundle when arguments are given, and the no-argument constructor
        // otherwise.
        _StoreStickersActivity store = args == null ? new _StoreStickersActivity() : new _StoreStickersActivity(args);
        activity.presentFragment(store);
        list = Views.find(store.getFragmentView(), RecyclerListView.class);
        // The list counts as loaded when it shows one row more than the expected number of sets.
        Waiting.until(() -> list.getRowCount() == sets + 1);
    }

    private _StoreStickerSetCell cell(String title) {
        for (int i = 0; i < list.getRowCount(); i++) {
            View row = list.getRowAt(i);
            // Rows that are not store cells are skipped; the first cell with a matching title
            // wins.
            if (row instanceof _StoreStickerSetCell && ((_StoreStickerSetCell) row).getStickerSet().set.title.equals(title)) {
                return (_StoreStickerSetCell) row;
            }
        }
        // Returns null when no row matches, so a caller that dereferences the result fails at
        // once.
        return null;
    }

    private static void uninstall(long id) {
        TLRPC.TL_messages_uninstallStickerSet req = new TLRPC.TL_messages_uninstallStickerSet();
        req.stickerset = new TLRPC.TL_inputStickerSetID();
        req.stickerset.id = id;
        // The callback is empty because the ConnectionsManager in use answers before sendRequest
        // returns and nothing in the answer is needed.
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> {
        });
        StickersQuery.checkStickers(0);
    }

    @Test
    public void listsTheKnownPackagesByIdAndMarksFeaturedRead() {
        open(null, 3);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The title text is compared with its bullet-and-space prefix removed.
            titles.add(Views.find(list.getRowAt(i), TextView.class).getText().toString().replace("\u2022 ", ""));
        }
        assertEquals(List.of("Dogs", "Cats", "Birds"), titles);
        // The toast text is part of the expected outcome of opening the plain store.
        assertEquals("Stickers not found", ShadowToast.getTextOfLatestToast());
        // Opening the store must leave no unread featured sets.
        assertTrue(StickersQuery.getUnreadStickerSets().isEmpty());
    }

    @Test
    public void shortNameShowsOnlyThatPackage() {
        Bundle args = new Bundle();
        args.putString("short_name", "birds");
        open(args, 1);
        assertEquals("Birds", cell("Birds").getStickerSet().set.title);
    }

    @Test
    public void paidAndNonBotPackagesInstallAndUnpaidOnesAskBilling() throws Exception {
        // All three sets start uninstalled, so each button clicked below has something to do.
        uninstall(5001);
        uninstall(5003);
        uninstall(5002);
        // Records a purchase of the sku_cats product through the REST service before the store
        // loads, making Cats a paid package.
        RetrofitFactory.getInstance(activity).getRetrofitService().purchase(100, 1, new PurchaseRequest("token", "sku_cats", 2)).execute();
        open(null, 3);

        for (String title : new String[]{"Cats", "Birds"}) {
            Views.find(cell(title), Button.class).performClick();
            // Runs the tasks the click posted to the main looper before waiting.
            shadowOf(Looper.getMainLooper()).idle();
            // A package counts as done when its cell reports installed and its button is hidden.
            Waiting.until(() -> cell(title).isInstalled() && Views.find(cell(title), Button.class).getVisibility() == View.GONE);
        }
        Views.find(cell("Dogs"), Button.class).performClick();
        // Dogs has no purchase and billing never bound, so the click ends in this toast and the
        // set stays uninstalled.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        assertTrue(!cell("Dogs").isInstalled());
    }

    @Test
    public void rowOpensTheAlertWhichTogglesTheSet() {
        open(null, 3);
        // The starting state is read rather than fixed, so the test only asserts that the alert
        // flips it.
        boolean installed = cell("Dogs").isInstalled();

        cell("Dogs").performClick();
        _StickersAlert alert = (_StickersAlert) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        Views.find(alert.getWindow().getDecorView(), Button.class).performClick();

        // 5002 is the id this test reaches as Dogs; the wait ends once the query's state differs
        // from the start.
        Waiting.until(() -> StickersQuery.isStickerPackInstalled(5002) != installed);
        assertNotEquals(installed, cell("Dogs").isInstalled());
    }
}
