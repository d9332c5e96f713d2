/*
 * Stacks a text and a progress bar in the same centred spot. showProgress and showTextView swap
 * which one is visible; the text starts visible. setShowAtCenter moves both together by changing
 * their gravity.
 */
package com.welrivia.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What a list shows instead of rows: a text, or a progress spinner while it loads.
 */
public class EmptyTextProgressView extends FrameLayout {

    private final TextView textView;
    private final ProgressBar progressBar;

    public EmptyTextProgressView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        // INVISIBLE keeps a view measured and laid out, so swapping the two views never changes
        // the frame's own size.
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showProgress() {
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showTextView() {
        textView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    /** Centred in the whole view rather than in its upper part. */
    public void setShowAtCenter(boolean value) {
        // With false, both views move to the top, centred horizontally.
        int gravity = value ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        ((LayoutParams) textView.getLayoutParams()).gravity = gravity;
        ((LayoutParams) progressBar.getLayoutParams()).gravity = gravity;
        // A gravity change on existing LayoutParams only applies after a new layout pass, hence
        // requestLayout.
        requestLayout();
    }
}
