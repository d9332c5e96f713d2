/*
 * Lays out a horizontal row: a single-line text field that takes all leftover width, then a nested
 * attach layout holding a 48dp add button. The getters expose the attach layout and its button, so
 * other code can add controls beside the button or attach listeners to it.
 */
package com.welrivia.ui.Components;

import android.app.Activity;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.ChatActivity;

/**
 * A chat's input row: the message field and the attach buttons beside it. The live button joins
 * the attach layout.
 */
public class ChatActivityEnterView extends LinearLayout {

    private final LinearLayout attachLayout;
    private final ImageView attachButton;

    public ChatActivityEnterView(Activity context, SizeNotifierFrameLayout parent, ChatActivity fragment, boolean isChat) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        EditText messageEditText = new EditText(context);
        messageEditText.setSingleLine(true);
        // A width of 0 with weight 1 makes the field take all the space the attach layout does not
        // use.
        addView(messageEditText, new LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1));
        attachLayout = new LinearLayout(context);
        attachLayout.setGravity(Gravity.CENTER_VERTICAL);
        attachButton = new ImageView(context);
        attachButton.setImageResource(android.R.drawable.ic_menu_add);
        attachButton.setScaleType(ImageView.ScaleType.CENTER);
        attachLayout.addView(attachButton, LayoutHelper.createLinear(48, 48));
        // The attach layout wraps its content, so controls added to it later widen it and narrow
        // the text field.
        addView(attachLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48));
    }

    public LinearLayout getAttachLayout() {
        return attachLayout;
    }

    public ImageView getAttachButton() {
        return attachButton;
    }
}
