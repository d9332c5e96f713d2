/*
 * Builds a dialog that shows a sticker set's title and sticker count, with one button that either
 * installs the set or removes it. The set is either passed in already loaded or fetched by its
 * input reference. Either way, setStickerSet fills the views and only then enables the button, so
 * installOrRemove never runs while stickerSet is still null. A tap checks StickersQuery to see
 * whether the set is installed at that moment, calls removeStickersSet with the matching mode,
 * tells the optional install delegate which way it went, and closes the dialog.
 */
package com.welrivia.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.R;
import com.welrivia.messenger.query.StickersQuery;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.Theme;

/**
 * Shows a sticker set loaded from the servers and installs or removes it.
 */
public class _StickersAlert extends Dialog {

    public interface StickersAlertDelegate {
        void onStickerSelected(TLRPC.Document sticker);
    }

    public interface StickersAlertInstallDelegate {
        void onStickerSetInstalled();

        void onStickerSetUninstalled();
    }

    private final BaseFragment parentFragment;
    private final TextView titleTextView;
    private final TextView countTextView;
    private final Button button;
    private TLRPC.TL_messages_stickerSet stickerSet;
    private StickersAlertInstallDelegate installDelegate;

    /**
     * When loadedSet is non-null, no request is sent and set is not read. Otherwise the set is
     * fetched, and the button stays disabled until the reply arrives.
     */
    public _StickersAlert(Context context, BaseFragment baseFragment, TLRPC.InputStickerSet set, TLRPC.TL_messages_stickerSet loadedSet, StickersAlertDelegate delegate) {
        super(context);
        parentFragment = baseFragment;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        int padding = AndroidUtilities.dp(16);
        layout.setPadding(padding, padding, padding, padding);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTextColor(Theme.getColor("dialogTextBlack"));
        layout.addView(titleTextView);
        countTextView = new TextView(context);
        layout.addView(countTextView);
        button = new Button(context);
        // Starts disabled because installOrRemove dereferences stickerSet, which only
        // setStickerSet assigns.
        button.setEnabled(false);
        button.setOnClickListener(v -> installOrRemove());
        layout.addView(button);
        setContentView(layout);
        if (loadedSet != null) {
            setStickerSet(loadedSet);
        } else {
            loadStickerSet(set);
        }
    }

    public void setInstallDelegate(StickersAlertInstallDelegate delegate) {
        installDelegate = delegate;
    }

    private void loadStickerSet(TLRPC.InputStickerSet set) {
        TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
        req.stickerset = set;
        // The reply is handled through runOnUIThread, so the views are filled or the dialog is
        // dismissed on the UI thread. On error, a not-found toast is shown and the dialog closes
        // without ever enabling the button.
        ConnectionsManager.getInstance().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                setStickerSet((TLRPC.TL_messages_stickerSet) response);
            } else {
                Toast.makeText(getContext(), LocaleController.getString("AddStickersNotFound", R.string.AddStickersNotFound), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }));
    }

    private void setStickerSet(TLRPC.TL_messages_stickerSet set) {
        stickerSet = set;
        titleTextView.setText(set.set.title);
        countTextView.setText(LocaleController.formatString("Stickers", R.string.Stickers, set.documents.size()));
        // Read here only to pick the button label. installOrRemove asks again at tap time, so the
        // action follows the current state rather than this label.
        boolean installed = StickersQuery.isStickerPackInstalled(set.set.id);
        button.setText(installed ? LocaleController.getString("StickersRemove", R.string.StickersRemove)
                : LocaleController.getString("AddStickers", R.string.AddStickers));
        button.setEnabled(true);
    }

    private void installOrRemove() {
        boolean installed = StickersQuery.isStickerPackInstalled(stickerSet.set.id);
        // Mode 0 is passed for an installed set and 2 for one that is not. These are the only two
        // modes this dialog uses.
        StickersQuery.removeStickersSet(getContext(), stickerSet.set, installed ? 0 : 2, parentFragment, false);
        if (installDelegate != null) {
            if (installed) {
                installDelegate.onStickerSetUninstalled();
            } else {
                installDelegate.onStickerSetInstalled();
            }
        }
        // Closes the dialog after the delegate has been told, whichever branch ran.
        dismiss();
    }
}
