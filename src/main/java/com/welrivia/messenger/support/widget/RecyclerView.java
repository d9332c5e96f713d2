/*
 * Provides a list built from a ScrollView that holds one vertical LinearLayout of rows. Every
 * adapter notify, setAdapter and addItemDecoration call runs rebuildRows, which removes all rows
 * and, for each position, creates a holder, stores its view type and position, binds it, turns
 * decoration offsets into margins and appends it, so nothing is reused. The adapter and the view
 * point at each other through Adapter.recyclerView, which setAdapter sets and clears.
 * LinearLayoutManager reads rows through getRowCount and getRowAt and scrolls through
 * scrollToPosition.
 */
package com.welrivia.messenger.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * The messenger's own list: a scrolling column of rows that the adapter builds anew on every
 * notify.
 */
public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    public static abstract class ViewHolder {
        public final View itemView;
        int itemViewType;
        /**
         * Stays NO_POSITION until rebuildRows binds the holder; after that it is the adapter index
         * from the last rebuild.
         */
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        /**
         * Set and cleared only by RecyclerView.setAdapter; while it is null, every notify does
         * nothing.
         */
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void notifyDataSetChanged() {
            rebuild();
        }

        /**
         * The position and range arguments of this and the other notify methods are ignored, and
         * every one rebuilds all rows.
         */
        public final void notifyItemChanged(int position) {
            rebuild();
        }

        public final void notifyItemInserted(int position) {
            rebuild();
        }

        public final void notifyItemRemoved(int position) {
            rebuild();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            rebuild();
        }

        private void rebuild() {
            if (recyclerView != null) {
                recyclerView.rebuildRows();
            }
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public static abstract class ItemDecoration {
        /**
         * rebuildRows hands the same Rect to every decoration in turn, so a later decoration sees,
         * and may overwrite, what an earlier one wrote.
         */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }

        public void onDraw(Canvas c, RecyclerView parent) {
        }
    }

    public static class ItemAnimator {
    }

    private final LinearLayout rows;
    /**
     * Decorations are kept in the order they were added, and that order is used for offsets and
     * for drawing.
     */
    private final ArrayList<ItemDecoration> itemDecorations = new ArrayList<>();
    private Adapter adapter;
    private LinearLayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the rows container to at least the scroll view's height when the rows are
        // shorter.
        setFillViewport(true);
        rows = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Decorations are drawn after the children, so they paint over the rows.
                for (ItemDecoration decoration : itemDecorations) {
                    decoration.onDraw(canvas, RecyclerView.this);
                }
            }
        };
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setWillNotDraw(false);
        // ScrollView holds a single child, so all rows live in this container; its height wraps
        // the content so it can scroll.
        addView(rows, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Detaches the old adapter first so that its later notifies no longer rebuild this
            // view; a null adapter leaves an empty list.
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuildRows();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The manager must not be null. attach replays any scroll position stored before this
        // call.
        layoutManager.attach(this);
    }

    /** Rows are built anew on every change whatever their size, so there is nothing to keep. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Rows change without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        itemDecorations.add(decoration);
        // Rebuilds at once so that rows already shown get the new decoration's offsets.
        rebuildRows();
    }

    public void scrollToPosition(int position) {
        // Out-of-range positions, including any position before the first rebuild, are ignored.
        // Otherwise the row's top is scrolled to the top edge.
        if (position >= 0 && position < rows.getChildCount()) {
            scrollTo(0, rows.getChildAt(position).getTop());
        }
    }

    public int getRowCount() {
        return rows.getChildCount();
    }

    public View getRowAt(int position) {
        return rows.getChildAt(position);
    }

    /** Called for every row after it was bound. */
    protected void onRowBound(ViewHolder holder) {
    }

    /** Called after the rows were built anew. */
    protected void onRowsRebuilt() {
    }

    @SuppressWarnings("unchecked")
    void rebuildRows() {
        rows.removeAllViews();
        // A null adapter gives a count of 0, so no rows are built, but onRowsRebuilt still runs.
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int position = 0; position < count; position++) {
            int viewType = adapter.getItemViewType(position);
            // The rows container is passed as the parent. The returned view must not already have
            // a parent, because addView below throws for such a view.
            ViewHolder holder = adapter.onCreateViewHolder(rows, viewType);
            holder.itemViewType = viewType;
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            // Only the height from the item's own layout params is kept. Width always matches the
            // parent, and any margins are replaced by decoration offsets; for example, an item
            // declaring 48 px height gets a 48 px row.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    params != null ? params.height : LayoutParams.WRAP_CONTENT);
            Rect offsets = new Rect();
            for (ItemDecoration decoration : itemDecorations) {
                decoration.getItemOffsets(offsets, holder.itemView, this);
            }
            // For example, one decoration that sets top to 8 leaves an 8 px gap above every row.
            rowParams.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            rows.addView(holder.itemView, rowParams);
            onRowBound(holder);
        }
        // Runs once per rebuild after all rows are added, including when there are none.
        onRowsRebuilt();
    }
}
