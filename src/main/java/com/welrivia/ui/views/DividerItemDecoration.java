/*
 * Draws a one-pixel line along the bottom edge of each row using Theme.dividerPaint. It also
 * reserves that one pixel below every row through the item offsets, so the line does not overlap
 * the next row. The constructor only calls Theme.createProfileResources before the paint is used.
 */
package com.welrivia.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.welrivia.messenger.support.widget.RecyclerView;
import com.welrivia.ui.ActionBar.Theme;

/**
 * A one-pixel line under every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        Theme.createProfileResources(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        outRect.bottom = 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        for (int i = 0; i < parent.getRowCount(); i++) {
            View row = parent.getRowAt(i);
            c.drawLine(row.getLeft(), row.getBottom(), row.getRight(), row.getBottom(), Theme.dividerPaint);
        }
    }
}
