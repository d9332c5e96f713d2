/*
 * Hosts a vertical list of LiveItem entries inside a platform Fragment, filled on demand by
 * getSchedule. onCreate obtains the Retrofit service, onCreateView inflates the layout and creates
 * the adapter over an initially empty list, and getSchedule later fetches the items for a given
 * live id and passes them to that adapter.
 */
package com.welrivia.live2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrivia.live2.adapter.LiveScheduleAdapter;
import com.welrivia.live2.model.LiveItem;
import com.welrivia.messenger.R;
import com.welrivia.messenger.support.widget.LinearLayoutManager;
import com.welrivia.messenger.support.widget.RecyclerView;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveScheduleFragment extends Fragment {
    private ViewPager vpPager;
    private RecyclerView rv;
    private List<LiveItem> data = new ArrayList<>();
    private LiveScheduleAdapter adapter;
    private RetrofitService mService;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = RetrofitFactory.getInstance(getActivity()).getRetrofitService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.broadcast_fragment, container, false);
        rv = root.findViewById(R.id.rv);
        // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
        // skip relayouts of itself.
        rv.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.scrollToPosition(0);
        rv.setLayoutManager(lm);
        // The adapter starts over the empty data field; later results reach it through setData,
        // not through this list.
        adapter = new LiveScheduleAdapter(this, data);
        rv.setAdapter(adapter);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Call this only after onCreateView, because the response handler writes to the adapter
     * created there.
     */
    public void getSchedule(int liveId) {
        mService.getBroadcastSchedule(liveId).enqueue(new Callback<List<LiveItem>>() {
            @Override
            public void onResponse(Call<List<LiveItem>> call, Response<List<LiveItem>> response) {
                // Only a 200 response updates the list; other statuses and failures leave the
                // shown items unchanged.
                if (response.code() == 200) {
                    List<LiveItem> schedule = response.body();
                    adapter.setData(schedule);
                }
            }

            @Override
            public void onFailure(Call<List<LiveItem>> call, Throwable t) {

            }
        });
    }
}
