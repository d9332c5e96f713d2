/*
 * A RecyclerView that reports zero bottom fading-edge strength, so no fade is drawn at its lower
 * edge. All other behaviour comes from RecyclerView.
 */
package com.welrivia.live2.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Recycler view without a bottom fading edge.
 */

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero strength means items at the bottom are never dimmed, even when more content lies below
     * them.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }

}
