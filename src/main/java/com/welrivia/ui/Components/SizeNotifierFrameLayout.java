/*
 * A plain FrameLayout subclass with no behaviour of its own beyond the constructor.
 */
package com.welrivia.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A chat screen's root layout, holding the chat's content and its input.
 */
public class SizeNotifierFrameLayout extends FrameLayout {

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }
}
