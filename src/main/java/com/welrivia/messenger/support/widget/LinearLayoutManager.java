/*
 * Keeps a link to one RecyclerView, forwards scroll requests to it and works out which rows are on
 * screen by comparing each row's top and bottom with the view's scroll offset and height. A scroll
 * requested before attach is stored and replayed when attach runs, which
 * RecyclerView.setLayoutManager calls.
 */
package com.welrivia.messenger.support.widget;

import android.content.Context;
import android.view.View;

/**
 * Lays the messenger's list out as one vertical column and tells which rows are on screen.
 */
public class LinearLayoutManager {

    public static final int VERTICAL = 1;

    private RecyclerView recyclerView;
    /**
     * Holds a scroll position requested while no view is attached; NO_POSITION means none is
     * pending.
     */
    private int pendingScrollPosition = RecyclerView.NO_POSITION;

    public LinearLayoutManager(Context context) {
    }

    /** Only the vertical column is laid out. */
    public void setOrientation(int orientation) {
    }

    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    void attach(RecyclerView view) {
        recyclerView = view;
        // Replays the scroll that was stored while scrollToPosition had no view to forward to.
        if (pendingScrollPosition != RecyclerView.NO_POSITION) {
            view.scrollToPosition(pendingScrollPosition);
        }
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        } else {
            pendingScrollPosition = position;
        }
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; recyclerView != null && i < recyclerView.getRowCount(); i++) {
            // A row counts as visible once its bottom lies below the scroll offset; with rows 100
            // px tall and scrollY 300, row 2 ends at 300 and is skipped, so 3 is returned. Returns
            // NO_POSITION when unattached or when no row qualifies.
            if (recyclerView.getRowAt(i).getBottom() > recyclerView.getScrollY()) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; recyclerView != null && i < recyclerView.getRowCount(); i++) {
            View row = recyclerView.getRowAt(i);
            // Keeps the last row whose top lies above the viewport's bottom edge; with scrollY 300
            // and height 500 the edge is 800, so a row starting at 700 counts and one starting at
            // 800 does not.
            if (row.getTop() < recyclerView.getScrollY() + recyclerView.getHeight()) {
                last = i;
            }
        }
        return last;
    }
}
