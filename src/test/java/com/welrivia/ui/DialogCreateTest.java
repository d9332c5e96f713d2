/*
 * Opens the create dialog from the root bottom-navigation screen once per row and checks that
 * row's label and left icon. It then clicks the row and expects the dialog to close. Each callback
 * appends its own name, so the final list proves every row reached a different callback, in row
 * order.
 */
package com.welrivia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogCreateTest {

    @Test
    public void eachRowCallsItsOwnCallbackAndCloses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        _BottomNavigationFragment fragment = (_BottomNavigationFragment) activity.getFragmentsStack().get(0);
        List<String> calls = new ArrayList<>();
        _DialogCreate.OnDialogCreateCallback callback = new _DialogCreate.OnDialogCreateCallback() {
            public void onChat() { calls.add("chat"); }
            public void onGroupChat() { calls.add("group"); }
            public void onSecretChat() { calls.add("secret"); }
            public void onChannel() { calls.add("channel"); }
        };

        String[] expected = {"New chat", "New group", "New secret chat", "New channel"};
        for (int row = 0; row < 4; row++) {
            // A new dialog is opened for each row, since clicking a row dismisses the dialog.
            _DialogCreate.newInstance(fragment, callback);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The rows are found through the view tagged with Integer 0 inside the dialog's custom
            // area; its parent holds the four rows in order.
            LinearLayout rows = (LinearLayout) dialog.findViewById(android.R.id.custom).findViewWithTag(0).getParent();
            TextView textView = (TextView) rows.getChildAt(row);
            assertEquals(expected[row], textView.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable.
            assertTrue(textView.getCompoundDrawables()[0] != null);

            textView.performClick();

            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("chat", "group", "secret", "channel"), calls);
    }
}
