/*
 * Extends the messenger's RecyclerView through two hooks. onRowBound wires each bound row's click
 * and long click to the registered listeners and gives enabled rows the selector background.
 * onRowsRebuilt switches between the list and the empty view by the adapter's item count.
 * setEmptyView runs that switch at once, so both views are right before the next rebuild.
 */
package com.welrivia.ui.Components;

import android.content.Context;
import android.view.View;

import com.welrivia.messenger.support.widget.RecyclerView;
import com.welrivia.ui.ActionBar.Theme;

/**
 * The messenger's list with row taps, long presses and an empty view.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * The return value becomes the long click's consumed result.
         */
        boolean onItemClick(View view, int position);
    }

    /** An adapter whose enabled rows show the pressed highlight. */
    public static abstract class SelectionAdapter extends Adapter<ViewHolder> {
        public abstract boolean isEnabled(ViewHolder holder);
    }

    public static class Holder extends ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private View emptyView;

    public RecyclerListView(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        onRowsRebuilt();
    }

    @Override
    protected void onRowBound(ViewHolder holder) {
        final View row = holder.itemView;
        // The position is captured when the row is bound, so clicks report the position from the
        // row's last binding.
        final int position = holder.getAdapterPosition();
        row.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after rows were bound
            // still receives clicks.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(row, position);
            }
        });
        // With no listener the long click returns false and is not consumed.
        row.setOnLongClickListener(v -> onItemLongClickListener != null && onItemLongClickListener.onItemClick(row, position));
        // Only enabled rows of a SelectionAdapter get the selector; other rows' backgrounds are
        // not touched here.
        if (getAdapter() instanceof SelectionAdapter && ((SelectionAdapter) getAdapter()).isEnabled(holder)) {
            row.setBackground(Theme.getSelectorDrawable(false));
        }
    }

    @Override
    protected void onRowsRebuilt() {
        if (emptyView != null) {
            // A missing adapter counts as empty. The list becomes INVISIBLE rather than GONE, so
            // it keeps its place in the layout.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? INVISIBLE : VISIBLE);
        }
    }
}
