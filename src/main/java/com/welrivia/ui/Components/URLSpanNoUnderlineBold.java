/*
 * Keeps URLSpan's link behaviour and draw state from the super call, then switches the paint to
 * bold and turns off the underline.
 */
package com.welrivia.ui.Components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in bold without the underline.
 */
public class URLSpanNoUnderlineBold extends URLSpan {

    public URLSpanNoUnderlineBold(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call runs first, so the underline it enables is switched off by the lines
        // after it.
        super.updateDrawState(ds);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
        ds.setUnderlineText(false);
    }
}
