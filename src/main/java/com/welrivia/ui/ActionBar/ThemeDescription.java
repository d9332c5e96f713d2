/*
 * Holds one fixed binding between a theme colour key and what that colour applies to: a view to
 * invalidate, change flags, list row classes with optional field names, paints, drawables and an
 * optional delegate. Both constructors end in the same final fields. The short one wraps its
 * single paint into a one-element array and passes no field names.
 */
package com.welrivia.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Which part of a view takes which theme colour.
 */
public class ThemeDescription {

    /**
     * Each flag is a separate bit, so several can be combined with | into the flags argument.
     */
    public static final int FLAG_BACKGROUND = 0x00000001;
    public static final int FLAG_CELLBACKGROUNDCOLOR = 0x00000010;
    public static final int FLAG_BACKGROUNDFILTER = 0x00000020;
    public static final int FLAG_AB_ITEMSCOLOR = 0x00000040;
    public static final int FLAG_AB_TITLECOLOR = 0x00000080;
    public static final int FLAG_AB_SELECTORCOLOR = 0x00000100;
    public static final int FLAG_LISTGLOWCOLOR = 0x00000200;
    public static final int FLAG_SELECTOR = 0x00000400;
    public static final int FLAG_USEBACKGROUNDDRAWABLE = 0x00000800;
    public static final int FLAG_DRAWABLESELECTEDSTATE = 0x00001000;

    /**
     * For code that needs the applied colour value itself rather than a recoloured paint or
     * drawable.
     */
    public interface ThemeDescriptionDelegate {
        void didSetColor(int color);
    }

    private final View viewToInvalidate;
    private final int changeFlags;
    private final Class[] listClasses;
    private final String[] listClassesFieldName;
    private final Paint[] paintToUpdate;
    private final Drawable[] drawablesToUpdate;
    private final ThemeDescriptionDelegate delegate;
    private final String currentKey;

    public ThemeDescription(View view, int flags, Class[] classes, Paint paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        // A null paint becomes a null array rather than an array holding null.
        this(view, flags, classes, null, paint != null ? new Paint[]{paint} : null, drawables, themeDescriptionDelegate, key);
    }

    public ThemeDescription(View view, int flags, Class[] classes, String[] classesFields, Paint[] paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        viewToInvalidate = view;
        changeFlags = flags;
        listClasses = classes;
        listClassesFieldName = classesFields;
        paintToUpdate = paint;
        drawablesToUpdate = drawables;
        delegate = themeDescriptionDelegate;
        currentKey = key;
    }
}
