/*
 * Shows past broadcasts as non-selectable rows with the broadcaster's first and last name and a
 * duration text. The constructor keeps the given list, and setData refills that same list in place
 * before redrawing every row.
 */
package com.welrivia.live2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivia.live2.fragment.TranslationHistoryFragment;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.messenger.R;
import com.welrivia.messenger.support.widget.RecyclerView;
import com.welrivia.ui.Components.RecyclerListView;

import java.util.List;

public class TranslationHistoryAdapter extends RecyclerListView.SelectionAdapter {
    private List<LiveBean> data;

    /**
     * Replaces the held list's contents with the new items and redraws every row.
     */
    public void setData(List<LiveBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Rejects a null list; the fragment argument is not stored.
     */
    public TranslationHistoryAdapter(TranslationHistoryFragment translationHistoryFragment, List<LiveBean> data) {
        if (data == null) {
            throw new IllegalArgumentException("Data must not be null");
        }
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.broadcast_history_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveBean liveBean = data.get(position);
        // The cast holds because onCreateViewHolder only creates this holder type.
        ViewHolder vh = (ViewHolder) holder;
        // Joins first and last name with one space and no trimming, so an empty part leaves a
        // leading or trailing space.
        StringBuilder sb = new StringBuilder(liveBean.getFirst_name())
                .append(" ")
                .append(liveBean.getLast_name());
        vh.name.setText(sb.toString());
        vh.duration.setText(liveBean.getDuration());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return false;
    }

    /**
     * Binds to the user name and duration views of the history row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView duration;


        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvUserName);
            duration = v.findViewById(R.id.tvDuration);
        }
    }
}
