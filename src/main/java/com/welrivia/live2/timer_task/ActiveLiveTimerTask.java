/*
 * Polls the server for a live broadcast, once per run of the timer, in one of two modes chosen by
 * which id is not -1: by translation id or by group id. Each run starts an async Retrofit request
 * and returns at once, and the reply comes back through OnActualTranslationCallback. Success and
 * network failure are posted to the activity's UI thread, so the owner's handlers can touch views.
 * The owner schedules the task on a Timer and reacts to success, error and stop callbacks.
 */
package com.welrivia.live2.timer_task;

import android.app.Activity;

import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.LiveResponse;
import com.welrivia.retrofit2.RetrofitService;

import java.util.List;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base thread task. Make http requests.
 */

public class ActiveLiveTimerTask extends TimerTask {

    private OnActualTranslationCallback mCallback;
    private RetrofitService mService;
    /**
     * Used only to post callback calls onto its UI thread.
     */
    private Activity activity;

    private long mMyUserId;
    /**
     * -1 marks a mode as unused; run checks the translation id first, so it wins when both ids are
     * set.
     */
    private int mActiveTranslationId;
    private long mGroupId;

    /**
     * Translation mode: the group id is set to -1.
     */
    public ActiveLiveTimerTask(Activity activity, RetrofitService service, long myUserId, int activeTranslationId, OnActualTranslationCallback mCallback) {
        this(activity, service, myUserId, activeTranslationId, -1, mCallback);
    }

    /**
     * Group mode: the translation id is set to -1. Because this takes a long and the other an int,
     * the argument's Java type picks the overload.
     */
    public ActiveLiveTimerTask(Activity activity, RetrofitService service, long myUserId, long groupId, OnActualTranslationCallback mCallback) {
        this(activity, service, myUserId, -1, groupId, mCallback);
    }

    public ActiveLiveTimerTask(Activity activity, RetrofitService service, long myUserId, int activeTranslationId, long groupId, OnActualTranslationCallback mCallback) {
        this.activity = activity;
        this.mService = service;
        this.mMyUserId = myUserId;
        this.mActiveTranslationId = activeTranslationId;
        this.mGroupId = groupId;
        this.mCallback = mCallback;
    }

    @Override
    public void run() {
        if (mActiveTranslationId != -1) {
            mService.getActiveLive(mMyUserId, mActiveTranslationId).enqueue(new Callback<LiveResponse>() {
                @Override
                public void onResponse(Call<LiveResponse> call, final Response<LiveResponse> response) {
                    // Only a 200 reply can deliver data.
                    if (response.code() == 200) {
                        try {
                            // A null body makes this throw; the catch below swallows it, so
                            // nothing reaches the callback on this tick.
                            final List<LiveBean> data = response.body().getData();
                            // This mode needs exactly one live: an empty list or several entries
                            // are ignored for this tick.
                            if (data != null && data.size() == 1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallback.onGetActualTranslationSuccess(data);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 404) {
                        // A 404 reply is reported as a stop; this is the only path to
                        // onGetActualTranslationStop.
                        mCallback.onGetActualTranslationStop();
                    }
                }

                @Override
                public void onFailure(final Call<LiveResponse> call, final Throwable t) {
                    // Network or conversion failures hand over the call and its cause on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onGetActualTranslationError(call, t);
                        }
                    });
                }
            });
        } else if (mGroupId != -1) {
            // Group mode looks up the live by chat id instead.
            mService.getActiveLiveByChatId(mMyUserId, mGroupId).enqueue(new Callback<LiveResponse>() {
                @Override
                public void onResponse(Call<LiveResponse> call, final Response<LiveResponse> response) {
                    if (response.code() == 200) {
                        try {
                            final List<LiveBean> data = response.body().getData();
                            // Here any non-empty list counts, unlike the exactly-one rule above,
                            // and the whole list is delivered.
                            if (data != null && data.size() > 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallback.onGetActualTranslationSuccess(data);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(final Call<LiveResponse> call, final Throwable t) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onGetActualTranslationError(call, t);
                        }
                    });
                }
            });
        }
    }

    /**
     * The interface for get data response from repeat tasks.
     */
    public interface OnActualTranslationCallback {

        void onGetActualTranslationError(Call<LiveResponse> call, Throwable t);

        void onGetActualTranslationSuccess(List<LiveBean> body);

        void onGetActualTranslationStop();

    }
}
