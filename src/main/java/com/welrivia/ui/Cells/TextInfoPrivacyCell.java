/*
 * An empty FrameLayout whose only setup is a minimum height of 12dp, converted to pixels for the
 * screen's density.
 */
package com.welrivia.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

import com.welrivia.messenger.AndroidUtilities;

/**
 * The shadowed strip that closes a list section.
 */
public class TextInfoPrivacyCell extends FrameLayout {

    public TextInfoPrivacyCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(12));
    }
}
