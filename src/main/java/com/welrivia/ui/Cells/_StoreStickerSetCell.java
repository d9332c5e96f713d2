/*
 * Builds a row with two stacked texts on the left and three overlapping controls on the right, of
 * which at most one is visible. setStickersSet and setDrawProgress each store their input and then
 * call updateState. updateState derives every visibility from the progress flag and the set's
 * installed state, so the row is consistent whichever setter runs last. The bottom divider is
 * drawn in onDraw only when setStickersSet asked for one.
 */
package com.welrivia.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.R;
import com.welrivia.messenger.query.StickersQuery;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.Components.LayoutHelper;

/**
 * A sticker set in the store: its title and count, and an add button, an installed mark or the
 * install's progress.
 */
public class _StoreStickerSetCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final Button addButton;
    private final ImageView checkImage;
    private final ProgressBar progressView;
    private TLRPC.TL_messages_stickerSet stickersSet;
    /**
     * While true, the spinner wins over both the add button and the installed mark.
     */
    private boolean drawProgress;

    public _StoreStickerSetCell(Context context) {
        super(context);
        Theme.createProfileResources(context);
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The 100dp right margin keeps the title clear of the controls on the right; the count
        // below uses the same margin.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 10, 100, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 35, 100, 10));
        addButton = new Button(context);
        addButton.setText(LocaleController.getString("AddStickers", R.string.AddStickers));
        addButton.setTextColor(Theme.getColor("featuredStickers_buttonText"));
        addButton.setBackgroundColor(Theme.getColor("featuredStickers_addButton"));
        addView(addButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 36, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 14, 0));
        checkImage = new ImageView(context);
        checkImage.setImageResource(android.R.drawable.checkbox_on_background);
        checkImage.setColorFilter(Theme.getColor("featuredStickers_addedIcon"));
        addView(checkImage, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 19, 0));
        progressView = new ProgressBar(context);
        addView(progressView, LayoutHelper.createFrame(36, 36, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 14, 0));
    }

    /** An unread set shows a dot before its title. */
    public void setStickersSet(TLRPC.TL_messages_stickerSet set, boolean divider, boolean unread) {
        stickersSet = set;
        // Unread sets get a bullet and a space before the title, so a title X is shown as "• X".
        textView.setText(unread ? "\u2022 " + set.set.title : set.set.title);
        // The count is the number of documents in the set, filled into the localized "Stickers"
        // format.
        valueTextView.setText(LocaleController.formatString("Stickers", R.string.Stickers, set.documents.size()));
        // Passing divider false sets willNotDraw, so the framework skips onDraw and no line
        // appears; true lets onDraw draw it.
        setWillNotDraw(!divider);
        updateState();
    }

    public TLRPC.TL_messages_stickerSet getStickerSet() {
        return stickersSet;
    }

    /**
     * A null set counts as not installed. Otherwise StickersQuery is asked by the set's id each
     * time, so the row only reflects a change after a setter runs updateState again.
     */
    public boolean isInstalled() {
        return stickersSet != null && StickersQuery.isStickerPackInstalled(stickersSet.set.id);
    }

    public void setDrawProgress(boolean value) {
        drawProgress = value;
        updateState();
    }

    public void setAddOnClickListener(OnClickListener onClickListener) {
        addButton.setOnClickListener(onClickListener);
    }

    /**
     * With progress on, only the spinner shows. With progress off, the check shows if the set is
     * installed and the add button shows if not; for example, drawProgress false and installed
     * true leave only the check visible.
     */
    private void updateState() {
        boolean installed = isInstalled();
        progressView.setVisibility(drawProgress ? VISIBLE : GONE);
        addButton.setVisibility(!drawProgress && !installed ? VISIBLE : GONE);
        checkImage.setVisibility(!drawProgress && installed ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line runs along the bottom pixel row from 16 raw pixels past the left padding to the
        // right edge; that 16 is not converted from dp.
        canvas.drawLine(getPaddingLeft() + 16, getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
    }
}
