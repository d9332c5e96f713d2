/*
 * Shows a pull-to-refresh list of LiveBean entries fetched for one chat, and lets the user open an
 * entry or see its id. onFragmentCreate reads chatId, builds the adapter over the data list and
 * the Retrofit service, and starts the first request before any view exists. createView then
 * stacks the action bar and a SwipeRefreshLayout-wrapped list in a RelativeLayout. Each request,
 * whether started at creation or by a pull, hands its result to the adapter and ends by stopping
 * the spinner through onItemsLoadComplete.
 */
package com.welrivia.live2.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrivia.live2.adapter.LiveHistoryAdapter;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.LiveHistory;
import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.R;
import com.welrivia.messenger.UserConfig;
import com.welrivia.messenger.support.widget.LinearLayoutManager;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.ui.ActionBar.ActionBar;
import com.welrivia.ui.ActionBar.AlertDialog;
import com.welrivia.ui.ActionBar.BackDrawable;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.Components.RecyclerListView;
import com.welrivia.ui.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerListView rv;
    private SwipeRefreshLayout swipeLayout;
    private List<LiveBean> data = new ArrayList<>();
    private LiveHistoryAdapter adapter;
    private RetrofitService mService;
    /**
     * Chat id sent with every history request; stays 0 when no arguments were passed or the key is
     * absent.
     */
    private long chatId = 0;

    public LiveHistoryFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        if (arguments != null) {
            chatId = getArguments().getLong("chatId", 0);
        }
        adapter = new LiveHistoryAdapter(this, data);
        mService = RetrofitFactory.getInstance(getParentActivity()).getRetrofitService();
        // The request starts here, before createView, so the adapter must already exist for the
        // callback to fill it.
        getData(chatId);
        return true;
    }

    @Override
    public View createView(Context context) {
        Theme.createProfileResources(context);
        // Returning false from hasOverlappingRendering lets Android skip the offscreen buffer when
        // this layout is drawn with alpha.
        fragmentView = new RelativeLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };

        RelativeLayout container = (RelativeLayout) fragmentView;

        // A generated id is needed because the swipe layout is positioned below the action bar by
        // id further down.
        actionBar.setId(AndroidUtilities.genId());
        actionBar.setTitle(LocaleController.getString("BroadcastHistory", R.string.BroadcastHistory));
        actionBar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);
        actionBar.setItemsColor(Theme.getColor("actionBarActionModeDefaultIcon"), true);
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(true);
        actionBar.setAddToContainer(false);
        // Room for the status bar is reserved only on API 21 and later, and only on non-tablet
        // devices.
        actionBar.setOccupyStatusBar(Build.VERSION.SDK_INT >= 21 && !AndroidUtilities.isTablet());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only the id -1 is handled, and it closes this fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        container.addView(actionBar);

        rv = new RecyclerListView(context);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(null);
        rv.addItemDecoration(new DividerItemDecoration(getParentActivity(), 0));

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.scrollToPosition(0);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        rv.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view == null) {
                    return;
                }
                // Position indexes the fragment's data list; the tapped entry's id is passed as
                // liveId, the key TranslationHistoryFragment reads in onFragmentCreate.
                int liveId = data.get(position).getId();

                Bundle args = new Bundle();
                args.putInt("liveId", liveId);
                TranslationHistoryFragment fragment = new TranslationHistoryFragment(args);
                presentFragment(fragment);
            }
        });
        rv.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                if (view == null) {
                    return false;
                }
                // Shows the id of the pressed broadcast
                int liveId = data.get(position).getId();
                // The dialog only displays the id as text and can be dismissed by touching outside
                // it or pressing back.
                AlertDialog alert = new AlertDialog(getParentActivity(), 3);
                alert.setMessage(String.valueOf(liveId));
                alert.setCanceledOnTouchOutside(true);
                alert.setCancelable(true);
                alert.show();
                return false;
            }
        });

        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.addView(rv);
        swipeLayout.setOnRefreshListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT combined with the BELOW rule makes the list fill the space under the action
        // bar.
        params.addRule(RelativeLayout.BELOW, actionBar.getId());
        container.addView(swipeLayout, params);

        return fragmentView;
    }

    @Override
    public void onRefresh() {
        // Before createView runs there is no swipe layout, so a refresh call at that point starts
        // no request.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            // The spinner switched on here is switched off by onItemsLoadComplete in whichever
            // callback finishes the request.
            getData(chatId);
        }
    }

    /**
     * Stops the refresh animation; both callbacks call it, so the spinner clears on success, on an
     * HTTP error and on failure alike.
     */
    void onItemsLoadComplete() {
        swipeLayout.setRefreshing(false);
    }

    public void getData(long chatId) {
        // The request pairs the current client user id with the chat id and runs asynchronously
        // through Retrofit's enqueue.
        mService.getLiveHistory(UserConfig.getClientUserId(), chatId).enqueue(new Callback<LiveHistory>() {
            @Override
            public void onResponse(Call<LiveHistory> call, Response<LiveHistory> response) {
                // Any status other than 200, for example 404, shows a toast reading HTTP Error
                // #404 and leaves the adapter's current list in place.
                if (response.code() != 200) {
                    Toast.makeText(ApplicationLoader.applicationContext, "HTTP Error #" + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    List<LiveBean> data = response.body().getData();
                    adapter.setData(data);
                }
                onItemsLoadComplete();
            }

            @Override
            public void onFailure(Call<LiveHistory> call, Throwable t) {
                // Retrofit calls this when the request could not complete, such as on a network
                // error; the spinner is cleared first, then the exception message is shown.
                onItemsLoadComplete();
                Toast.makeText(ApplicationLoader.applicationContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
