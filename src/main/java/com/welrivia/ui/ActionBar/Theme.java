/*
 * Maps colour keys to ARGB values filled once in a static block; unknown keys give opaque black.
 * The other methods build from those colours a shared divider paint, a selector for pressed rows,
 * and resource drawables tinted with a key's colour.
 */
package com.welrivia.ui.ActionBar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;

/**
 * The app's colours by key, and the shared paints and drawables made from them.
 */
public class Theme {

    /**
     * Stays null until createProfileResources runs; it is static, so every caller shares one
     * paint.
     */
    public static Paint dividerPaint;

    private static final HashMap<String, Integer> defaultColors = new HashMap<>();

    static {
        defaultColors.put("actionBarDefault", 0xff527da3);
        defaultColors.put("actionBarDefaultTitle", 0xffffffff);
        defaultColors.put("actionBarDefaultIcon", 0xffffffff);
        defaultColors.put("actionBarActionModeDefaultIcon", 0xff737373);
        defaultColors.put("windowBackgroundWhite", 0xffffffff);
        defaultColors.put("windowBackgroundWhiteBlackText", 0xff222222);
        defaultColors.put("windowBackgroundWhiteGrayText2", 0xff8a8a8a);
        defaultColors.put("windowBackgroundGray", 0xfff0f0f0);
        defaultColors.put("windowBackgroundGrayShadow", 0xff000000);
        defaultColors.put("listSelector", 0x0f000000);
        defaultColors.put("divider", 0xffd9d9d9);
        defaultColors.put("dialogTextBlack", 0xff212121);
        defaultColors.put("dialogIcon", 0xff8a8a8a);
        defaultColors.put("chat_messagePanelIcons", 0xffa8a8a8);
        defaultColors.put("featuredStickers_addButton", 0xff50a8eb);
        defaultColors.put("featuredStickers_buttonText", 0xffffffff);
        defaultColors.put("featuredStickers_addedIcon", 0xff50a8eb);
    }

    public static int getColor(String key) {
        Integer color = defaultColors.get(key);
        // An unknown key, such as a misspelt one, returns 0xff000000 rather than failing.
        return color != null ? color : 0xff000000;
    }

    public static void createProfileResources(Context context) {
        // Built only once; later calls change nothing, even after theme colours differ.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(getColor("divider"));
            // The stroke width is 1 pixel and is not converted from dp.
            dividerPaint.setStrokeWidth(1);
        }
    }

    /** Pressed rows take the selector colour; a white background stays white otherwise. */
    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColor("listSelector")));
        // The empty state set matches any state, so it must be added after the pressed state,
        // because StateListDrawable uses the first match. A non-white background is fully
        // transparent.
        drawable.addState(new int[]{}, new ColorDrawable(whiteBackground ? getColor("windowBackgroundWhite") : 0));
        return drawable;
    }

    public static Drawable getThemedDrawable(Context context, int resId, String key) {
        // mutate keeps the tint from spreading to other drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(key), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }
}
