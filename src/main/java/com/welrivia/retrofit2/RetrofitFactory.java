/*
 * Builds one Retrofit client on the service endpoint, with Gson converting bodies, and hands out
 * the RetrofitService proxy it creates. getInstance lazily creates a static instance that keeps
 * the first Context it receives. Later calls ignore their argument.
 */
package com.welrivia.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private Context context;
    private RetrofitService service;

    private static RetrofitFactory instance;

    public static RetrofitFactory getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitFactory(context);
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can also build separate instances beside the shared
     * one.
     */
    public RetrofitFactory(Context context) {
        this.context = context;
        // The callback executor posts to the main Looper's Handler, so enqueued callbacks run on
        // the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitService.ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        service = retrofit.create(RetrofitService.class);
    }

    public RetrofitService getRetrofitService() {
        return service;
    }
}
