/*
 * Shows statistics for a finished live broadcast and saves its title. On view creation it posts an
 * empty title for the dialog and fills duration and participant count from a single returned
 * entry. The save, close and back paths each post the entered name through the same endpoint.
 * Close and back also delete the recorded FLV file before finishing. The ids used by every request
 * are read from the arguments in onFragmentCreate, which must run first.
 */
package com.welrivia.live2.rtmp_streamer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welrivia.live2.model.ArchiveLiveRequest;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.LiveResponse;
import com.welrivia.live2.views.LiveRtmpStreamerStatisticView;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.ui.ActionBar.BaseFragment;

import io.antmedia.android.broadcaster.utils.PrefsUtil;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveRtmpStreamerStatisticFragment extends BaseFragment {
	private int mTranslationId;
	private long mDialogId;
	private long mMyUserId;
	private RetrofitService mService;
	private LiveRtmpStreamerStatisticView vStatistic;

	LiveRtmpStreamerStatisticFragment(Bundle args) {
		super(args);
	}

	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();
		// Missing keys default to 0, and that 0 is still sent with each request.
		mDialogId = arguments.getLong("dialog_id", 0);
		mMyUserId = arguments.getLong("user_id", 0);
		mTranslationId = arguments.getInt("translation_id", 0);
		mService = RetrofitFactory.getInstance(getParentActivity()).getRetrofitService();
		return true;
	}

	@Override
	public View createView(final Context context) {
		actionBar.setVisibility(View.GONE);
		vStatistic = new LiveRtmpStreamerStatisticView(context, new LiveRtmpStreamerStatisticView.OnStreamerStatisticCallback() {
			@Override
			public void onSaveStream(String path) {
				// Saving needs both a path and a valid form; otherwise nothing is sent and the
				// fragment stays open.
				if (path != null && vStatistic.isValid()) {
					putLiveHistory(vStatistic.getEdName().getText().toString());
					Toast.makeText(getParentActivity(), "Saved: " + path, Toast.LENGTH_LONG).show();
					finishFragment();
				}
			}

			@Override
			public void onClose(String path) {
				if (vStatistic.isValid()) {
					putLiveHistory(vStatistic.getEdName().getText().toString());
					// Closing keeps the title but discards the recording file.
					removeFlvFile(path);
					finishFragment();
				}
			}
		});

		fragmentView = vStatistic;
		getLiveHistory();

		return fragmentView;
	}

	@Override
	public boolean onBackPressed() {
		if (vStatistic.isValid()) {
			putLiveHistory(vStatistic.getEdName().getText().toString());
			// No path is handed to this method, so the file path comes from stored preferences;
			// false is returned whether or not the form was valid.
			String path = PrefsUtil.getFlvFile(getParentActivity());
			removeFlvFile(path);
			finishFragment();
		}
		return false;
	}

	private void getLiveHistory() {
		// Reuses the put endpoint with an empty title and reads back the entry's statistics from
		// the response.
		mService.putLiveHistory(mTranslationId, mMyUserId, new ArchiveLiveRequest(mDialogId, "")).enqueue(new Callback<LiveResponse>() {
			@Override
			public void onResponse(Call<LiveResponse> call, Response<LiveResponse> response) {
				if (response.code() == 200) {
					try {
						List<LiveBean> liveBeans = response.body().getData();
						// Fields are filled only when exactly one entry comes back; zero or
						// several leave them unchanged.
						if (liveBeans != null && liveBeans.size() == 1) {
							LiveBean liveBean = liveBeans.get(0);
							String strDuration = liveBean.getDuration();
							try {
								// Cuts the text at the first dot, e.g. "00:12:34.567" becomes
								// "00:12:34"; a null duration throws here and the catch passes the
								// raw value to setText.
								int dotIndex = strDuration.indexOf(".");
								String durationStr = dotIndex >=0? strDuration.substring(0, dotIndex): strDuration;
								vStatistic.getDuration().setText(durationStr);

							}catch (Exception e){
								vStatistic.getDuration().setText(liveBean.getDuration());

							}
							vStatistic.getParticipants().setText(String.valueOf(liveBean.getViews_count()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A non-200 reply shows the server's status message instead.
					Toast.makeText(getParentActivity(), response.message(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<LiveResponse> call, Throwable t) {
				try {
					Toast.makeText(getParentActivity(), t.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void putLiveHistory(String title) {
		mService.putLiveHistory(mTranslationId, mMyUserId, new ArchiveLiveRequest(mDialogId, title)).enqueue(new Callback<LiveResponse>() {
			@Override
			public void onResponse(Call<LiveResponse> call, Response<LiveResponse> response) {
				if (response.code() == 200) {
					try {
						List<LiveBean> liveBeans = response.body().getData();
						// The body is only read; a successful save changes nothing on screen.
						if (liveBeans != null) {
							liveBeans.size();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getParentActivity(), response.message(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<LiveResponse> call, Throwable t) {
				try {
					Toast.makeText(getParentActivity(), t.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns true only when the file existed and was deleted; the callers here ignore the result.
	 */
	private boolean removeFlvFile(String name) {
		File file = new File(name);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}
}
