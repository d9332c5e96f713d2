/*
 * Drives an RTMP camera broadcast for an activity. startService launches the broadcaster service,
 * and onStart binds to it once video permissions are granted (or onRequestPermissionsResult binds
 * after a grant). The ServiceConnection then initialises the broadcaster with the GL view and
 * renderer and opens the current camera. toggleBroadcast connects on a background task using the
 * URL set by setStreamUrl; on success it starts a one-second timer whose ticks post messages to
 * TimerHandler, which reports lost connections to the view. triggerStopRecording is the shared
 * stop path, and startService must run before onStart so the bind intent exists.
 */
package com.welrivia.live2.rtmp_streamer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.welrivia.live2.dialog.Dialogs;
import com.welrivia.live2.interfaces.ILiveRtmpStreamer;
import com.welrivia.messenger.FileLog;
import com.welrivia.messenger.R;
import com.welrivia.ui.Components.LayoutHelper;

import io.antmedia.android.broadcaster.CustomGLSurfaceView;
import io.antmedia.android.broadcaster.ILiveVideoBroadcaster;
import io.antmedia.android.broadcaster.LiveVideoBroadcaster;
import io.antmedia.android.broadcaster.encoder.CameraSurfaceRenderer;
import io.antmedia.android.broadcaster.model.Resolution;
import io.antmedia.android.broadcaster.utils.PermissionsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LiveRtmpStreamerPresenter {
	/**
	 * Camera id passed to openCamera on each bind; it starts at 1 and is refreshed after each
	 * switch, so a rebind reopens the last chosen camera.
	 */
	private int mCurrentCameraId = 1;

	private Activity mActivity;
	private ILiveRtmpStreamer mRtmpView;
	public TimerHandler mTimerHandler;

	/**
	 * Set only from the connect task's result and cleared by triggerStopRecording, so stop work
	 * runs at most once per broadcast.
	 */
	private boolean mIsRecording;
	private String mStreamUrl;

	private Timer mTimer;
	/**
	 * Seconds counted on the timer thread; reset to 0 by both startTimer and stopTimer.
	 */
	private long mElapsedTime;
	private CustomGLSurfaceView mGLView;
	private Intent mLiveVideoBroadcasterServiceIntent;
	/**
	 * Null until the service connects and again after it disconnects, which is why most callers
	 * check it first.
	 */
	private ILiveVideoBroadcaster mLiveVideoBroadcaster;
	private final CameraSurfaceRenderer mRenderer;

	LiveRtmpStreamerPresenter(Activity context, long dialogId, int userId, CustomGLSurfaceView glView, ILiveRtmpStreamer view) {
		this.mActivity = context;
		this.mGLView = glView;
		this.mRtmpView = view;
		mRenderer = new CameraSurfaceRenderer();
		this.mTimerHandler = new TimerHandler(context, view);
	}

	public ILiveVideoBroadcaster getLiveVideoBroadcaster() {
		return mLiveVideoBroadcaster;
	}

	/**
	 * Only PermissionsUtil.REQUEST_CODE is handled, and only the first grant result is checked.
	 * Exceptions are logged and swallowed.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PermissionsUtil.REQUEST_CODE:
				try {
					// Only grantResults[0] decides, so a denial of a later permission in the same
					// request still binds the service.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						mActivity.bindService(mLiveVideoBroadcasterServiceIntent, mConnection, 0);
					} else if (permissions != null) {// show alert
						// If any permission can still show a rationale, ask again and return; only
						// when none can (the user chose not to be asked again) does the settings
						// dialog appear.
						for (String permission : permissions) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
								PermissionsUtil.requestPermission(mActivity);
								return;
							}
						}
						Dialogs.liveRtmpSettingsDialog(mActivity, mActivity.getString(R.string.AppName), mActivity.getString(R.string.app_doesnot_work_without_permissions), mRtmpView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	void startService() {
		mLiveVideoBroadcasterServiceIntent = new Intent(mActivity, LiveVideoBroadcaster.class);
		try {
			mActivity.startService(mLiveVideoBroadcasterServiceIntent);
		} catch (Exception e) {
			FileLog.e(e);
		}
	}

	void onChangeCamera() {
		if (mLiveVideoBroadcaster != null) {
			mLiveVideoBroadcaster.changeCamera();
			// Read back from the broadcaster rather than toggled locally, so the stored id matches
			// the camera actually opened.
			mCurrentCameraId = mLiveVideoBroadcaster.getCurrentCameraId();
		}
	}

	void onSettingsListener() {
		mRtmpView.onShowResolutionsDialog(mLiveVideoBroadcaster);
	}

	void setResolution(Resolution resolution) {
		if (mLiveVideoBroadcaster != null) {
			mLiveVideoBroadcaster.setResolution(resolution);
		}
	}

	void onStart() {
		if (!PermissionsUtil.hasPermissionsGranted(mActivity, PermissionsUtil.VIDEO_PERMISSIONS)) {
			PermissionsUtil.requestPermission(mActivity);
		} else {
			// Flags of 0 mean the bind does not create the service; it relies on startService
			// having started it.
			mActivity.bindService(mLiveVideoBroadcasterServiceIntent, mConnection, 0);
		}
	}

	void onPause() {
		try {
			mLiveVideoBroadcaster.pause();
			mGLView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onStop() {
		try {
			mActivity.unbindService(mConnection);

			triggerStopRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onDestroy() {
		triggerStopRecording();
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		mElapsedTime = 0;
		// Delay 0 runs the first tick at once, so mElapsedTime is 1 right after start and n after
		// n-1 seconds.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mElapsedTime += 1; //increase every sec

				mTimerHandler.obtainMessage(TimerHandler.INCREASE_TIMER).sendToTarget();
				// A null or disconnected broadcaster posts CONNECTION_LOST on every tick until the
				// timer is stopped.
				if (mLiveVideoBroadcaster == null || !mLiveVideoBroadcaster.isConnected()) {
					mTimerHandler.obtainMessage(TimerHandler.CONNECTION_LOST).sendToTarget();
					if (mLiveVideoBroadcaster == null) {
						Log.e(mActivity.getString(R.string.AppName), "LiveVideoBroadcasterService = NULL ");
					}
				}
			}
		}, 0, 1000);
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A cancelled Timer cannot be rescheduled, so it is dropped and startTimer builds a new
		// one.
		mTimer = null;
		mElapsedTime = 0;
	}

	@SuppressLint("StaticFieldLeak")
	void toggleBroadcast() {
		if (!mIsRecording) {
			if (mLiveVideoBroadcaster != null) {
				// Already connected while not recording means the previous stream has not
				// finished, so the user is told instead of reconnecting.
				if (!mLiveVideoBroadcaster.isConnected()) {
					if (mActivity != null) {
						new AsyncTask<String, String, Boolean>() {
							ContentLoadingProgressBar progressBar;

							@Override
							protected void onPreExecute() {
								progressBar = new ContentLoadingProgressBar(mActivity);
								mActivity.addContentView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
								progressBar.show();
							}

							@Override
							protected Boolean doInBackground(String... url) {
								// Keeps the connect call off the UI thread; url[0] is the
								// mStreamUrl passed to execute.
								return mLiveVideoBroadcaster.startBroadcasting(url[0]);
							}

							@Override
							protected void onPostExecute(Boolean result) {
								progressBar.hide();
								((ViewGroup) progressBar.getParent()).removeView(progressBar);
								// On a failed connect the flag is already false here, so
								// triggerStopRecording only resets it.
								mIsRecording = result;
								if (result) {
									mRtmpView.liveBroadcastStart();
									startTimer();
								} else {
									triggerStopRecording();
								}
							}
						}.execute(mStreamUrl);
					}
				} else {
					mRtmpView.showToast(R.string.streaming_not_finished);
				}
			} else {
				mRtmpView.showToast(R.string.oopps_shouldnt_happen);
			}
		} else {
			triggerStopRecording();
		}
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			LiveVideoBroadcaster.LocalBinder localBinder = (LiveVideoBroadcaster.LocalBinder) binder;
			mLiveVideoBroadcaster = localBinder.getService();
			// init must precede openCamera, since the camera needs the GL view and renderer
			// supplied here.
			mLiveVideoBroadcaster.init(mActivity, mGLView, mRenderer);
			mLiveVideoBroadcaster.openCamera(mCurrentCameraId);
		}

		public void onServiceDisconnected(ComponentName name) {
			mLiveVideoBroadcaster = null;
		}
	};

	public void setOrientation(int orientation) {
		mActivity.setRequestedOrientation(orientation);
	}

	public void setStreamUrl(String streamUrl) {
		this.mStreamUrl = streamUrl;
	}

	/**
	 * Locks to the current orientation while still allowing sensor flips within it; any other
	 * value leaves the request unchanged.
	 */
	public void setOrientation() {
		switch (mActivity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
		}
	}

	void triggerStopRecording() {
		// View update, timer stop and broadcaster stop happen only while recording; the flag is
		// cleared unconditionally, so repeated calls from onStop and onDestroy do nothing.
		if (mIsRecording) {
			mRtmpView.liveBroadcastStop();
			stopTimer();
			mLiveVideoBroadcaster.stopBroadcasting();
		}

		mIsRecording = false;
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the presenter, and timer-thread messages are handled there; INCREASE_TIMER is posted
	 * each tick but only CONNECTION_LOST is acted on.
	 */
	private class TimerHandler extends Handler {
		static final int INCREASE_TIMER = 1;
		static final int CONNECTION_LOST = 2;

		private Activity activity;
		private ILiveRtmpStreamer mView;

		TimerHandler(Activity activity, ILiveRtmpStreamer view) {
			this.activity = activity;
			this.mView = view;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONNECTION_LOST:
					mView.connectionLost();
					break;
			}
		}
	}
}
