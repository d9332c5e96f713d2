/*
 * Lists past live broadcasts, one non-selectable row per bean, showing a display name, start time,
 * duration and view count. The display name joins first and last name with the title, leaving out
 * an empty title or either of two fixed default titles. When nothing remains, a localized default
 * name is used. Start timestamps are parsed and reformatted, and the year is dropped when the
 * formatted date matches the current year.
 */
package com.welrivia.live2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivia.live2.fragment.LiveHistoryFragment;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.R;
import com.welrivia.messenger.support.widget.RecyclerView;
import com.welrivia.ui.Components.RecyclerListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveHistoryAdapter extends RecyclerListView.SelectionAdapter {
    /**
     * Rejects a null list and keeps the given reference, which setData later modifies; the
     * fragment argument is not stored.
     */
    public LiveHistoryAdapter(LiveHistoryFragment liveHistoryFragment, List<LiveBean> data) {
        if (data == null) {
            throw new IllegalArgumentException("Data must be not null");
        }
        this.data = data;
    }

    private List<LiveBean> data;
    /**
     * Input pattern for start timestamps; the two output patterns below put the time on its own
     * second line.
     */
    private final SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final SimpleDateFormat sdfDateYear = new SimpleDateFormat("dd MMM yyyy\nHH:mm");
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM\nHH:mm");
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");


    /**
     * Replaces the held list's contents with the new items and redraws every row.
     */
    public void setData(List<LiveBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView started;
        TextView duration;
        TextView views_count;


        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvLiveName);
            started = v.findViewById(R.id.tvLiveStarted);
            duration = v.findViewById(R.id.tvLiveDuration);
            views_count = v.findViewById(R.id.tvViewsCount);
        }
    }

    /**
     * Rows are for display only, so the list never treats them as clickable.
     */
    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.broadcast_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveBean bean = data.get(position);
        ViewHolder vh = (ViewHolder) holder;
        StringBuilder sb = new StringBuilder();
        if(bean != null) {
            sb.append(bean.getFirst_name());
            sb.append(" ");
            sb.append(bean.getLast_name());
            // Leaves out an empty title and the two listed default titles; getTitle must return
            // non-null here.
            if (!bean.getTitle().equals("")
                    && !bean.getTitle().equals("Новая трансляция")
                    && !bean.getTitle().equals("Нова трансляція")) {
                // A comma goes before the title only when some name text precedes it. For example,
                // names A and B with title T give "A B, T", while two empty names with title T
                // give "T" after trimming.
                if (!sb.toString().trim().equals("")) {
                    sb.append(", ");
                }
                sb.append(bean.getTitle());
            }
        }
        // Also reached for a null bean, which gets the default name and keeps the other views as
        // previously bound.
        if(sb.toString().trim().equals("")){
            sb.append(LocaleController.getString("_live_rtmp_new_name", R.string._live_rtmp_new_name));
        }
        vh.name.setText(sb.toString().trim());
        if (bean == null) {
            return;
        }

        // If parsing fails, the raw timestamp string is shown unchanged.
        String date = bean.getStarted_datetime();
        try {
            String currentYear = new SimpleDateFormat("yyyy").format(new Date());
            Date dateFull = sdfFull.parse(date);
            // Picks the format by checking whether the Date's default string form contains the
            // current year's digits: on a match the row shows day, month and time, otherwise the
            // year is added.
            if(dateFull.toString().contains(currentYear)){
                date = sdfDate.format(dateFull);
            }else{
                date = sdfDateYear.format(dateFull);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        vh.started.setText(date);
        vh.duration.setText(bean.getDuration());
        vh.views_count.setText(String.valueOf(bean.getViews_count()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
