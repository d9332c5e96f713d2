/*
 * Shows a pull-to-refresh list of LiveBean entries for one live id, with a centered empty view
 * that also serves as a progress indicator. onFragmentCreate reads liveId, builds the adapter and
 * service, and starts the first request before createView runs. The isLoading flag carries the
 * in-flight state over to createView, so the empty view starts in the right mode. Every request
 * goes through getData, which refuses to start while another is pending, and each callback clears
 * isLoading, restores the empty view and stops the refresh spinner.
 */
package com.welrivia.live2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welrivia.live2.adapter.TranslationHistoryAdapter;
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
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.Components.EmptyTextProgressView;
import com.welrivia.ui.Components.LayoutHelper;
import com.welrivia.ui.Components.RecyclerListView;
import com.welrivia.ui.views.DividerItemDecoration;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TranslationHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerListView rv;
    private SwipeRefreshLayout swipeLayout;
    private List<LiveBean> data = new ArrayList<>();
    private TranslationHistoryAdapter adapter;
    private RetrofitService mService;
    /**
     * Live id passed to every request; 0 when no arguments or no key were given.
     */
    private int liveId = 0;
    private EmptyTextProgressView emptyView;
    private LinearLayoutManager lm;
    /**
     * True from the moment a request is enqueued until either callback runs; it blocks overlapping
     * requests and selects the empty view's mode in createView.
     */
    private boolean isLoading = false;

    public TranslationHistoryFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            liveId = getArguments().getInt("liveId", 0);
        }
        adapter = new TranslationHistoryAdapter(this, data);
        mService = RetrofitFactory.getInstance(getParentActivity()).getRetrofitService();
        getData(liveId);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        Theme.createProfileResources(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        emptyView = new EmptyTextProgressView(context);
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.showTextView();
        emptyView.setShowAtCenter(true);

        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        frameLayout.addView(actionBar);

        actionBar.setId(AndroidUtilities.genId());
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("BroadcastHistory", R.string.BroadcastHistory));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        rv = new RecyclerListView(context);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(null);
        rv.setEmptyView(emptyView);
        rv.addItemDecoration(new DividerItemDecoration(getParentActivity(), 0));

        lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.scrollToPosition(0);
        rv.setLayoutManager(lm);
        // The scrollbar moves to the left edge for right-to-left locales and stays on the right
        // otherwise.
        rv.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        rv.setAdapter(adapter);

        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.addView(rv);
        swipeLayout.setOnRefreshListener(this);
        frameLayout.addView(swipeLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // The first request was started in onFragmentCreate while emptyView was still null, so its
        // progress state could not be shown then; this check restores it.
        if (isLoading) {
            emptyView.showProgress();
        } else {
            emptyView.showTextView();
        }

        return fragmentView;
    }

    @Override
    public void onRefresh() {
        if (swipeLayout != null) {
            // If a request is already pending, getData returns at once, and that pending request's
            // callback still turns this spinner off.
            swipeLayout.setRefreshing(true);
            getData(liveId);
        }
    }

    /**
     * Requires createView to have run, since swipeLayout is only assigned there.
     */
    void onItemsLoadComplete() {
        swipeLayout.setRefreshing(false);
    }

    private void getData(int liveId) {
        // A second call while a request is pending is dropped; for example, pulling to refresh
        // during the initial load starts no new request.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // emptyView is null during the first call from onFragmentCreate, so the progress state is
        // only shown when the view already exists.
        if (emptyView != null) {
            emptyView.showProgress();
        }
        mService.getTranslationHistory(UserConfig.getClientUserId(), liveId).enqueue(new Callback<LiveHistory>() {
            @Override
            public void onResponse(Call<LiveHistory> call, Response<LiveHistory> response) {
                isLoading = false;
                if (emptyView != null) {
                    emptyView.showTextView();
                }
                // Non-200 statuses show the code in a toast, for example HTTP Error #500, and keep
                // the current items; the empty view stays in text mode.
                if (response.code() != 200) {
                    Toast.makeText(ApplicationLoader.applicationContext, "HTTP Error #" + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    List<LiveBean> data = response.body().getData();
                    // On success the empty view is hidden before the adapter receives the list.
                    emptyView.setVisibility(View.GONE);
                    adapter.setData(data);
                }
                onItemsLoadComplete();
            }

            @Override
            public void onFailure(Call<LiveHistory> call, Throwable t) {
                isLoading = false;
                onItemsLoadComplete();
                if (emptyView != null) {
                    emptyView.showTextView();
                }
                // An UnknownHostException, which a failed host lookup throws, gets a no-connection
                // message; any other failure shows its toString text.
                if (t instanceof UnknownHostException) {
                    Toast.makeText(ApplicationLoader.applicationContext, "ERROR: No internet connection.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ApplicationLoader.applicationContext, "ERROR: " + t.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
