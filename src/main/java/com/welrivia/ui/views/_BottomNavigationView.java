/*
 * Builds a white, full-size frame with a gray bar pinned to its bottom edge, holding one
 * full-width contacts button. A click runs the callback passed to the constructor, so the view
 * itself never navigates and the caller decides what the contacts button does. getContactsButton
 * exposes the same button.
 */
package com.welrivia.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.R;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.Components.LayoutHelper;

/**
 * The root screen: the page area above a bottom bar whose contacts button runs the callback.
 */
public class _BottomNavigationView extends FrameLayout {

    private final Button contactsButton;

    public _BottomNavigationView(Context context, Runnable onContacts) {
        super(context);
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        contactsButton = new Button(context);
        contactsButton.setText(LocaleController.getString("Contacts", R.string.Contacts));
        contactsButton.setOnClickListener(v -> onContacts.run());
        // The button and the bar are both 56 high, so the button fills the bar completely.
        bottomBar.addView(contactsButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
        addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.BOTTOM));
    }

    public Button getContactsButton() {
        return contactsButton;
    }
}
