/*
 * Test helpers for reading a screen. find returns the first view of the given type in a
 * depth-first search that checks the root itself, then the children in order, or null when none
 * matches. text reads the text of a TextView found by id inside a row.
 */
package com.welrivia;

import android.view.View;
import android.view.ViewGroup;

/** Finds views on a screen the way a person would see them. */
public class Views {

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
