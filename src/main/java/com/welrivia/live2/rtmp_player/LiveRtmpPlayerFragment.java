/*
 * Plays a live stream inside a chat dialog, shows stream comments that travel as ordinary chat
 * messages, and lets the viewer file a complaint. onFragmentCreate reads the dialog, streamer and
 * stream ids and a stream URL from the arguments, registers for three NotificationCenter events,
 * and starts loading complaint types. createView then builds the player view, wires its callbacks
 * and starts a Timer that polls viewer statistics. onResume and onPause work as a pair: they
 * prepare and release the player, restart and cancel the polling timer, and report the viewer
 * joining or leaving through the translation count requests. Incoming messages are split into
 * stream comments, recognised by a prefix, and stop notices, which trigger a server check that can
 * end the viewing.
 */
package com.welrivia.live2.rtmp_player;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welrivia.live2.LiveConstant;
import com.welrivia.live2.adapter.CommentsAdapter;
import com.welrivia.live2.dialog.ComplaintDialog;
import com.welrivia.live2.model.Complaint;
import com.welrivia.live2.model.ComplaintResponse;
import com.welrivia.live2.model.ComplaintType;
import com.welrivia.live2.model.ComplaintTypeResponse;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.LiveResponse;
import com.welrivia.live2.model.TranslationPutRequest;
import com.welrivia.live2.timer_task.ActiveLiveTimerTask;
import com.welrivia.live2.views.LiveRtmpPlayerView;
import com.welrivia.messenger.FileLog;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.MessageObject;
import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.NotificationCenter;
import com.welrivia.messenger.R;
import com.welrivia.messenger.SendMessagesHelper;
import com.welrivia.messenger.UserConfig;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.retrofit2.request.ComplaintRequest;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.AlertDialog;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.ThemeDescription;
import com.welrivia.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.butterflytv.rtmp_client.RtmpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives message, interface and deletion events through didReceivedNotification, and adapter
 * clicks through onCommentItemClick, which does nothing.
 */
public class LiveRtmpPlayerFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, CommentsAdapter.OnCommentsCallback {
    /**
     * Shared with CommentsAdapter from createView onwards, so comments added through the view show
     * up in this same list.
     */
    private List<MessageObject> mComments = new ArrayList<>();
    private LiveRtmpPlayerView liveRtmpPlayerView;
    private CommentsAdapter mCommentsAdapter;
    /**
     * A negative low 32 bits marks a group chat, as tested by isDialogChat; 0 turns off comment
     * handling in didReceivedNotification.
     */
    private long mDialogId;
    private int mUserId;
    private String mUserName;
    private String mFirstName;
    private String mLastName;
    private int mStreamId;
    private String mTagCommentEnd;
    private TLRPC.Chat mCurrentChat;
    /**
     * Stays true unless the stream is minimized, so onResume and onPause keep adding and removing
     * this viewer from the server count.
     */
    private boolean mExitTranslation = true;
    /**
     * Non-null only while stats polling runs; onPause cancels it and sets it to null, which tells
     * onResume to build a new one.
     */
    private Timer mTimer;
    private ActiveLiveTimerTask.OnActualTranslationCallback mStatsCallback;
    private long mMyUserId;
    private RetrofitService mService;
    /**
     * Stays null until getComplaintType gets a 200 response; until then the complaint dialog falls
     * back to local labels.
     */
    private List<ComplaintType> mComplaintTypes;
    private String mStreamUrl = "";

    public LiveRtmpPlayerFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Missing arguments default to 0, and a dialog id of 0 means no incoming message is ever
        // taken as a comment.
        mDialogId = arguments.getLong("dialog_id", 0);
        mUserId = arguments.getInt("user_id", 0);
        mStreamId = arguments.getInt("stream_id", 0);
        mMyUserId = UserConfig.getClientUserId();
        mUserName = UserConfig.getCurrentUser().username;
        mFirstName = UserConfig.getCurrentUser().first_name;
        mLastName = UserConfig.getCurrentUser().last_name;
        // For example, dialog -100 and streamer 42 give "-100_42", which goes after the comment
        // prefix in every sent and matched comment.
        mTagCommentEnd = mDialogId + "_" + mUserId;
        // if hls is null or empty get rtmp
        mStreamUrl = arguments.getString(LiveConstant.LIVE_KEY_PLAYER_HLS_URL);
        if (mStreamUrl == null || mStreamUrl.isEmpty()) {
            mStreamUrl = arguments.getString(LiveConstant.LIVE_KEY_PLAYER_RTMP_URL);
            if (mStreamUrl == null) {
                mStreamUrl = "";
            }
        }

        // Null for one-to-one dialogs; the player view and adapter both receive this value as it
        // is.
        mCurrentChat = getCurrentChat(mDialogId);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDeleted);
        // mService must be assigned before getComplaintType and any timer or translation call uses
        // it.
        mService = RetrofitFactory.getInstance(getParentActivity()).getRetrofitService();

        // The request is asynchronous, so the types may not have arrived yet when the viewer first
        // opens the complaint menu.
        getComplaintType();
        super.onFragmentCreate();
        return true;
    }


    private void addTranslationCount() {
        TranslationPutRequest request = new TranslationPutRequest(mDialogId, mUserId, mUserName, mFirstName, mLastName);
        mService.addTranslationCount(mMyUserId, request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void removeTranslationCount() {
        TranslationPutRequest request = new TranslationPutRequest(mDialogId, mUserId, mUserName, mFirstName, mLastName);
        mService.removeTranslationCount(mMyUserId, request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private TLRPC.Chat getCurrentChat(long dialogId) {
        // For dialog -100, the low int is -100, so this looks up chat 100; for a positive id it
        // returns null without a lookup.
        return isDialogChat(dialogId) ? MessagesController.getInstance().getChat(-(int) dialogId) : null;
    }


    @Override
    public View createView(Context context) {
        actionBar.setVisibility(View.GONE);
        // The URL is the HLS address when one was given, otherwise the RTMP one, otherwise empty.
        liveRtmpPlayerView = new LiveRtmpPlayerView(getParentActivity(), mStreamUrl, mCurrentChat);
        mCommentsAdapter = new CommentsAdapter(mCurrentChat, mComments, mTagCommentEnd, this);
        liveRtmpPlayerView.setAdapter(mCommentsAdapter);
        fragmentView = liveRtmpPlayerView;
        // Must run after liveRtmpPlayerView is assigned, because it sets the callback on that
        // view.
        onLiveRtmpPlayerViewCallback();
        mTimer = new Timer();
        // Kept in a field so that onResume can build a new timer task with the same callback after
        // onPause has dropped the old timer.
        mStatsCallback = new ActiveLiveTimerTask.OnActualTranslationCallback() {
            @Override
            public void onGetActualTranslationSuccess(List<LiveBean> list) {
                try {
                    LiveBean myLiveBean = null;
                    // Keeps the last bean whose group and user ids match, so if there are
                    // duplicates the later entry decides the count shown.
                    for (int i = 0; i < list.size(); i++) {
                        LiveBean bean = list.get(i);
                        // Ids are compared as strings, so mDialogId -100 matches group_id "-100";
                        // a null group_id throws, and the catch below absorbs it.
                        if (bean != null && bean.getGroup_id().equals(String.valueOf(mDialogId)) && bean.getUser_id().equals(String.valueOf(mUserId))) {
                            myLiveBean = bean;
                        }
                    }
                    if (myLiveBean != null) {
                        liveRtmpPlayerView.getTvViewerCount().setText(String.valueOf(myLiveBean.getLive_count()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetActualTranslationError(Call<LiveResponse> call, Throwable t) {

            }

            @Override
            public void onGetActualTranslationStop() {

            }
        };
        ActiveLiveTimerTask activeLiveTimerTask = new ActiveLiveTimerTask(getParentActivity(), mService, UserConfig.getClientUserId(), mStreamId, mStatsCallback);
        // The first poll runs after one second, then again every STAT_REQUEST_FREQUENCY seconds,
        // multiplied by 1000 because Timer counts in milliseconds.
        mTimer.schedule(activeLiveTimerTask, 1000, LiveConstant.STAT_REQUEST_FREQUENCY * 1000);
        return fragmentView;
    }

    private void onLiveRtmpPlayerViewCallback() {
        liveRtmpPlayerView.setOnPlayerCallback(new LiveRtmpPlayerView.OnPlayerCallback() {
            @Override
            public void onCommentSend(String comment) {
                // The LIVE_COMMENT prefix plus mTagCommentEnd marks a chat message as a
                // comment on this stream. didReceivedNotification matches the same prefix.
                SendMessagesHelper.getInstance().sendMessage(LiveConstant.LIVE_COMMENT + mTagCommentEnd + comment, mDialogId, null, null, false, null, null, null);
                // Clears the input right after sending, whether or not delivery succeeds.
                liveRtmpPlayerView.getEdComment().setText("");
            }

            @Override
            public void onClose() {
                // Makes sure the coming onPause still removes this viewer from the count.
                mExitTranslation = true;
                finishFragment();
            }

            @Override
            public void onComplaint() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                ArrayList<CharSequence> arrayList = getCommentItems();
                builder.setItems(arrayList.toArray(new CharSequence[arrayList.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleCommentItemClick(which);
                    }
                });
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                showDialog(builder.create());
            }

            @Override
            public void onMinimizeLive() {

                if (getParentActivity() == null || !(getParentActivity() instanceof LaunchActivity)) {
                    return;
                }

                // Cleared before finishing so that onPause skips removeTranslationCount, since the
                // floating view keeps watching the same stream.
                mExitTranslation = false;

                // Passes the same ids and URL to the floating player; if creating or showing it
                // fails, the error is only logged and the fragment still closes.
                try {
                    ((LaunchActivity) getParentActivity()).getInstanceLivePlayerFloatingView(mDialogId,
                                    mUserId,
                                    mStreamId,
                                    mStreamUrl)
                            .show(getParentActivity(), new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                } catch (Exception e) {
                    FileLog.e(e);
                }
                finishFragment();
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof RtmpClient.RtmpIOException) {
                    String errorMessage;
                    // Codes -1 to -3 map to fixed English texts, -4 to a localized string, and any
                    // other code to the exception's own message.
                    switch (((RtmpClient.RtmpIOException) e).errorCode) {
                        case -1:
                            errorMessage = "There is a problem in memory allocation";
                            break;
                        case -2:
                            errorMessage = "There is a problem in setting url, check the rtmp url";
                            break;
                        case -3:
                            errorMessage = "There is a problem in connecting to the rtmp server";
                            break;
                        case -4:
                            errorMessage = getParentActivity().getString(R.string.LiveStreamConnectError);
                            break;
                        default:
                            errorMessage = e.getMessage();
                            break;
                    }

                    new AlertDialog.Builder(getParentActivity())
                            .setTitle(LocaleController.getString("AppName", R.string.AppName))
                            .setMessage(errorMessage)
                            .setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The fragment closes only after the viewer taps OK in the
                                    // error dialog.
                                    finishFragment();
                                }
                            })
                            .show();
                } else {
                    // Errors that are not RtmpIOException show the same stream-stopped dialog that
                    // getActiveLive uses.
                    finishStream();
                }
            }
        });
    }

    private void handleCommentItemClick(int itemPosition) {
        // Only index 0 can arrive, because getCommentItems returns a single entry.
        if (itemPosition == 0) {
            ArrayList<Integer> complaintTypesId = new ArrayList<>();
            ArrayList<String> complaintTypesText = new ArrayList<>();
            if (mComplaintTypes != null) {
                for (ComplaintType complaintType : mComplaintTypes) {
                    complaintTypesId.add(complaintType.getId());
                    complaintTypesText.add(complaintType.getName());
                }
            } else {
                // Fallback when the types have not loaded: two local labels, with complaintTypesId
                // left empty.
                complaintTypesText = getComplaintItems();
            }

            ComplaintDialog.newInstance(getParentActivity().getFragmentManager(), complaintTypesText, complaintTypesId, new ComplaintDialog.OnComplaintCallback() {
                @Override
                public void onComplaint(int messageType, String messageText) {
                    // The complaint is filed against the dialog, not a message, with the reporting
                    // user's own id as the path user.
                    postComplaint(UserConfig.getClientUserId(), mDialogId, messageType, messageText);
                }
            });
        }
    }

    private void postComplaint(int userId, long groupId, int messageType, String messageText) {
        ComplaintRequest request = new ComplaintRequest(groupId, messageType, messageText);
        mService.complaint(userId, request).enqueue(new Callback<ComplaintResponse>() {
            @Override
            public void onResponse(Call<ComplaintResponse> call, final Response<ComplaintResponse> response) {
                // Any status other than 200 shows the HTTP reason phrase in a toast and sends no
                // confirmation.
                if (response.code() != 200) {
                    Toast.makeText(getParentActivity(), "Error code: " + response.message(), Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        // A null body throws here and is caught; the success toast appears only
                        // when the data list is non-null, even if it is empty.
                        List<Complaint> complaintList = response.body().getData();
                        if (complaintList != null) {
                            Toast.makeText(getParentActivity(), LocaleController.getString("_complaint_is_send", R.string._complaint_is_send), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ComplaintResponse> call, Throwable t) {
                Log.d("LiveRtmpPlayerFragment", "onFailure:" + t.getMessage());
            }
        });
    }

    private void getComplaintType() {
        mService.getComplaintType().enqueue(new Callback<ComplaintTypeResponse>() {
            @Override
            public void onResponse(Call<ComplaintTypeResponse> call, final Response<ComplaintTypeResponse> response) {
                // Failures are only shown as a toast or logged, and mComplaintTypes stays null, so
                // the fallback labels remain in use.
                if (response.code() != 200) {
                    try {
                        Toast.makeText(getParentActivity(), "Error code: " + response.message(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Replaces the field on each success, so the latest server list is what
                        // the complaint dialog shows.
                        mComplaintTypes = response.body().getData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ComplaintTypeResponse> call, Throwable t) {
                Log.d("LiveRtmpPlayerFragment", "onFailure: " + t.getMessage());
            }
        });
    }

    private ArrayList<String> getComplaintItems() {
        ArrayList<String> items = new ArrayList<>();
        items.add(LocaleController.getString("complain_type_spam", R.string.complaint_type_spam));
        items.add(LocaleController.getString("complain_type_meterials", R.string.complaint_type_meterials));
        return items;
    }

    private ArrayList<CharSequence> getCommentItems() {
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(LocaleController.getString("complain_to_user", R.string.complaint));
        return items;
    }

    /**
     * Checks with the server whether this streamer's stream in this dialog is still active, and
     * offers to close the fragment if it is not.
     */
    private void getActiveLive() {
        mService.getActiveLiveByChatId(UserConfig.getClientUserId(), mDialogId).enqueue(new Callback<LiveResponse>() {
            @Override
            public void onResponse(Call<LiveResponse> call, final Response<LiveResponse> response) {
                if (response.code() != 200) {
                    try {
                        Toast.makeText(getParentActivity(), response.message(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        List<LiveBean> liveBeanList = response.body().getData();
                        // A null list does nothing; an empty list or one with no matching group
                        // and user ids leads to finishStream.
                        if (liveBeanList != null) {
                            if (liveBeanList.size() > 0) {
                                for (LiveBean liveBean : liveBeanList) {
                                    if (liveBean.getGroup_id().equals(String.valueOf(mDialogId)) &&
                                            liveBean.getUser_id().equals(String.valueOf(mUserId))) {
                                        // A match means the stream is still live, so playback
                                        // continues without a dialog.
                                        return;
                                    }
                                }
                            }
                            finishStream();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveResponse> call, Throwable t) {
                try {
                    Toast.makeText(getParentActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.didReceivedNewMessages) {
            // args[0] is the dialog id and args[1] the list of new messages; messages from other
            // dialogs are ignored.
            long did = (Long) args[0];
            if (mDialogId != 0 && did == mDialogId) {
                ArrayList<MessageObject> messArr = new ArrayList<>();
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int i = 0; i < arr.size(); i++) {
                    MessageObject obj = arr.get(i);
                    String message = obj.messageText.toString();

                    // Only comments with this stream's exact prefix are collected; each message
                    // containing the stop marker starts its own getActiveLive request.
                    if (message.startsWith(LiveConstant.LIVE_COMMENT + mTagCommentEnd)) {
                        messArr.add(obj);

                    } else if (message.contains(LiveConstant.LIVE_STOPPED)) {
                        getActiveLive();
                    }
                }

                // Comments from one notification are added as one batch, and only when at least
                // one matched.
                if (messArr.size() > 0)
                    liveRtmpPlayerView.addComments(mCommentsAdapter, messArr);
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            try {
                // mCurrentChat is null for one-to-one dialogs, so this throws, and the catch below
                // ignores the event.
                TLRPC.Chat newChat = MessagesController.getInstance().getChat(mCurrentChat.id);
                if (newChat == null) {
                    return;
                }
                mCurrentChat = newChat;
                // Either forbidden chat type means the viewer lost access to the chat, so the
                // fragment closes.
                boolean hasKickedFlag = mCurrentChat instanceof TLRPC.TL_chatForbidden;
                boolean hasBannedFlag = mCurrentChat instanceof TLRPC.TL_channelForbidden;
                if (hasBannedFlag || hasKickedFlag) {
                    finishFragment();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == NotificationCenter.messagesDeleted) {
            ArrayList<Integer> arr = (ArrayList<Integer>) args[0];
            // Removes every deleted message id from the adapter without checking which dialog it
            // came from.
            for (int mid : arr) {
                mCommentsAdapter.removeItem(mid);
            }
        }
    }

    /**
     * Shows the stream-stopped message and closes the fragment only when the viewer taps OK.
     */
    private void finishStream() {
        new AlertDialog.Builder(getParentActivity())
                .setTitle(LocaleController.getString("AppName", R.string.AppName))
                .setMessage(LocaleController.getString("stop_live_rtmp", R.string.stop_live_rtmp))
                .setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishFragment();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is set up again on every resume, matching releasePlayer in onPause.
        liveRtmpPlayerView.preparePlayer(true);
        if (mExitTranslation) {
            // Runs on every resume while mExitTranslation is true, pairing with the removal in
            // onPause.
            addTranslationCount();
        }
        // Stats polling starts again, since onPause cancels it; createView starts the first timer.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new ActiveLiveTimerTask(getParentActivity(), mService, UserConfig.getClientUserId(), mStreamId, mStatsCallback), 1000, LiveConstant.STAT_REQUEST_FREQUENCY * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases playback before the timer is cancelled and the count is removed.
        liveRtmpPlayerView.releasePlayer();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mExitTranslation) {
            removeTranslationCount();
        }
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the same three observers that onFragmentCreate added.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDeleted);

        super.onFragmentDestroy();

        // Releases the player a second time, since onPause may already have released it.
        liveRtmpPlayerView.releasePlayer();
        liveRtmpPlayerView.destroyProgress();
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Only the fragment's background is themed, using the windowBackgroundGray key.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),
        };
    }

    private boolean isDialogChat(long dialogId) {
        // The cast keeps the low 32 bits, so -100 gives -100 and counts as a chat, while 42 does
        // not.
        int lowId = (int) dialogId;
        if (lowId < 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCommentItemClick(MessageObject messageObject) {

    }
}
