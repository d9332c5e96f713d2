/*
 * Checks a remote endpoint for the latest published app version and prompts the user to update
 * when it is newer than the installed version code. checkVersion decides whether to query at all,
 * and getLastVersion sends the asynchronous request. A successful reply compares version codes,
 * may show the update dialog, and records today's date in shared preferences. That stored date
 * lets later calls with onlyDaily set skip the request until the day changes. Choosing update
 * opens the app's store page and reports the tap to the server.
 */
package com.welrivia.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.R;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.model.LastVersion;
import com.welrivia.retrofit2.response.LastVersionResponse;
import com.welrivia.ui.ActionBar.AlertDialog;

import io.antmedia.android.broadcaster.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateHelper {

    /**
     * Context from the first getInstance call; later calls keep it and ignore their argument.
     */
    private Context context;
    /**
     * Preference key holding the date of the last completed check.
     */
    private final String LAST_CHECK_DATE = "LAST_CHECK_DATE";
    private static UpdateHelper instance;
    /**
     * Day-only pattern: any two times on the same local calendar day format to the same string,
     * which is what makes the daily check work.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Read when the instance is created, from the application context rather than the passed one.
     */
    private SharedPreferences pref = Utils.getDefaultSharedPreferences(ApplicationLoader.applicationContext);

    private UpdateHelper() {
        instance = this;
        init();
    }

    /**
     * Only the first call creates the instance and stores its context; every later call returns
     * that same instance.
     */
    public static UpdateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateHelper();
            instance.context = context;
        }
        return instance;
    }

    private void init() {
        retrofit = RetrofitFactory.getInstance(context);
    }

    /**
     * With onlyDaily false, or when no date has been saved yet, the request is always sent. With
     * onlyDaily true, a saved date equal to today's formatted date skips the request, and any
     * other saved value sends it.
     */
    public void checkVersion(boolean onlyDaily) {
        getOptions();
        String lastCheckDate = pref.getString(LAST_CHECK_DATE, null);
        if (onlyDaily && lastCheckDate != null) {
            if (!lastCheckDate.equals(sdf.format(new Date()))) {
                getLastVersion();
            }
        } else {
            getLastVersion();
        }
    }

    private void getLastVersion() {
        retrofit.getRetrofitService().checkUpdate().enqueue(new Callback<LastVersionResponse>() {
            @Override
            public void onResponse(Call<LastVersionResponse> call, Response<LastVersionResponse> response) {
                // Only HTTP 200 is handled; other status codes fall through without any action.
                switch (response.code()) {
                    case 200:
                        try {
                            ArrayList<LastVersion> data = response.body().getData();
                            // Stays 0 when the list is missing or empty, so a positive installed
                            // version code is never below it and no dialog appears.
                            int versionCode = 0;
                            if (data != null && data.size() > 0) {
                                versionCode = data.get(0).getCode();
                            }
                            try {
                                // Reads this app's own installed version code for comparison.
                                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                                int currentVersion = pInfo.versionCode;
                                if (currentVersion < versionCode) {
                                    showUpdateDialog();
                                }
                                // Saved whether or not an update was found, but not when the
                                // request fails or the package lookup throws, so those cases are
                                // retried on the next daily check.
                                saveLastCheckDate();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<LastVersionResponse> call, Throwable t) {
                // Network or conversion failures show a toast and leave the saved date unchanged.
                Toast.makeText(context, "Update Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private RetrofitFactory retrofit;

    private void getOptions() {
    }

    /**
     * Builds a two-button dialog; if showing it throws, the error is printed and the prompt is
     * dropped.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string._app_update_title));
        builder.setMessage(context.getString(R.string._app_update_text));
        builder.setPositiveButton(context.getString(R.string._app_update_btn_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAppInMarket();
                // The tap is reported to the server only after the store launch returns without
                // throwing.
                updateCounter();
            }
        });
        builder.setNegativeButton(context.getString(R.string._app_update_btn_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget report: both the response and any failure are ignored.
     */
    private void updateCounter() {
        retrofit.getRetrofitService().updateCounter().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    private void showAppInMarket() {
        // Tries the store app through its scheme first; if no activity handles that, it falls back
        // to the store's web page.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Required when starting an activity from a context that is not an activity.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private void saveLastCheckDate() {
        SharedPreferences.Editor editor = pref.edit();
        // apply commits in the background and returns without waiting for the disk write.
        editor.putString(LAST_CHECK_DATE, sdf.format(new Date()));
        editor.apply();
    }
}
