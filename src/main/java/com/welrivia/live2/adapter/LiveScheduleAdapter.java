/*
 * Shows scheduled live broadcasts in a plain recycler list, one row per item with its name, its
 * date and time, and a duration printed as hours and minutes. The adapter holds the list given to
 * its constructor, and setData replaces that list's contents in place before redrawing every row.
 */
package com.welrivia.live2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivia.live2.fragment.LiveScheduleFragment;
import com.welrivia.live2.model.LiveItem;
import com.welrivia.messenger.R;
import com.welrivia.messenger.support.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

public class LiveScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rejects a null list; the fragment argument is not kept.
     */
    public LiveScheduleAdapter(LiveScheduleFragment liveScheduleFragment, List<LiveItem> data) {
        if (data == null) {
            throw new IllegalArgumentException("Data must not be null");
        }
        this.data = data;
    }

    private List<LiveItem> data;
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    /**
     * Day, full month name and time, in the device's default locale.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMMM HH:mm");

    /**
     * Copies the new items into the held list and redraws every row.
     */
    public void setData(List<LiveItem> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public static class BroadcastItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView date;
        TextView duration;


        public BroadcastItemViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvBroadcastName);
            date = v.findViewById(R.id.tvLiveStarted);
            duration = v.findViewById(R.id.tvLiveDuration);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.broadcast_item, parent, false);
        return new BroadcastItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveItem broadcastItem = data.get(position);
        BroadcastItemViewHolder vh = (BroadcastItemViewHolder) holder;
        vh.name.setText(broadcastItem.getName());
        vh.date.setText(sdfDate.format(broadcastItem.getDateTime()));
        // format accepts a Date or a Number of milliseconds; the HH:mm pattern prints only the
        // hour and minute fields, in the default time zone.
        vh.duration.setText(sdfTime.format(broadcastItem.getDuration()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
