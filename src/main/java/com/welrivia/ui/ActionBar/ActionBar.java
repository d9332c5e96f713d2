/*
 * Builds a FrameLayout with a back ImageView at the top left and a single-line title, coloured
 * from Theme keys. The back button stays hidden until a drawable is set, and its clicks reach the
 * listener from setActionBarMenuOnItemClick as id -1. setItemsColor stores a multiply tint that
 * applies to the current back drawable and to any drawable set later. addToContainer is only
 * stored here for callers to read.
 */
package com.welrivia.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.ui.Components.LayoutHelper;

/**
 * A screen's top bar: a back button that reports id -1 and a title.
 */
public class ActionBar extends FrameLayout {

    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    private boolean addToContainer = true;
    private int itemsColor;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("actionBarDefault"));
        backButtonImageView = new ImageView(context);
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden until setBackButtonDrawable makes it visible.
        backButtonImageView.setVisibility(GONE);
        backButtonImageView.setOnClickListener(v -> {
            if (actionBarMenuOnItemClick != null) {
                // With no listener set, a click does nothing.
                actionBarMenuOnItemClick.onItemClick(-1);
            }
        });
        addView(backButtonImageView, LayoutHelper.createFrame(54, 56, Gravity.LEFT | Gravity.TOP));
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setSingleLine(true);
        // The title row has the same 56 dp height as the back button.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.LEFT | Gravity.TOP, 72, 0, 16, 0));
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public void setBackButtonImage(int resource) {
        // Loads the resource and hands it on, so it gets the same tint and visibility handling.
        setBackButtonDrawable(getContext().getDrawable(resource));
    }

    public void setBackButtonDrawable(Drawable drawable) {
        // A stored colour of 0 means no tint was set, so the drawable keeps its own colours.
        if (itemsColor != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY));
        }
        backButtonImageView.setImageDrawable(drawable);
        backButtonImageView.setVisibility(VISIBLE);
    }

    public void setItemsColor(int color, boolean isActionMode) {
        if (isActionMode) {
            // Action-mode colours are dropped, and nothing is stored.
            return;
        }
        itemsColor = color;
        Drawable drawable = backButtonImageView.getDrawable();
        // With no drawable yet, the colour is only stored and is applied later by
        // setBackButtonDrawable.
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /** The bar reaches under the status bar, so its content starts below it. */
    public void setOccupyStatusBar(boolean value) {
        // Looks up the platform's status bar height by name; an id of 0 means it was not found,
        // and the padding stays 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        setPadding(0, value && id > 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
    }

    public void setCastShadows(boolean value) {
        // Elevation of 2 dp casts the shadow; false sets it to 0.
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    /** An overlaying title is not cut off at the bar's end but ends with an ellipsis. */
    public void setAllowOverlayTitle(boolean value) {
        // Passing false sets null, so a long title is simply clipped at the edge.
        titleTextView.setEllipsize(value ? TextUtils.TruncateAt.END : null);
    }
}
