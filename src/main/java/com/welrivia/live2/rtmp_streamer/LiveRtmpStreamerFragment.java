/*
 * Runs a live RTMP broadcast from a chat screen and shows the chat's live comments over the camera
 * preview. On creation it reads the dialog id, resolves the chat, subscribes to message and chat
 * notifications, and asks the server whether this user already has a live in the chat. createView
 * builds the streamer view, the comments adapter and the presenter. When the view calls
 * onLiveStart, a start request returns the stream URL, the presenter starts broadcasting, and a
 * timer task polls the server for the viewer count. Comments are ordinary chat messages prefixed
 * with LIVE_COMMENT plus the dialog and user tag. onPause stops the polling, and onFragmentDestroy
 * stops the live on the server, removes the observers and destroys the presenter.
 */
package com.welrivia.live2.rtmp_streamer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welrivia.live2.LiveConstant;
import com.welrivia.live2.adapter.CommentsAdapter;
import com.welrivia.live2.dialog.CameraResolutionsDialog;
import com.welrivia.live2.dialog.Dialogs;
import com.welrivia.live2.interfaces.ILiveRtmpStreamer;
import com.welrivia.live2.model.GetCurrentTranslationResponse;
import com.welrivia.live2.model.LiveBean;
import com.welrivia.live2.model.LiveResponse;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.live2.timer_task.ActiveLiveTimerTask;
import com.welrivia.live2.views.LiveRtmpStreamerView;
import com.welrivia.messenger.ContactsController;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.MessageObject;
import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.NotificationCenter;
import com.welrivia.messenger.R;
import com.welrivia.messenger.SendMessagesHelper;
import com.welrivia.messenger.UserConfig;
import com.welrivia.messenger.UserObject;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.RetrofitService;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.RequestDelegate;
import com.welrivia.tgnet.TLObject;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.AlertDialog;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.ActionBar.ThemeDescription;
import com.welrivia.ui.Components.URLSpanNoUnderlineBold;
import com.welrivia.ui._ChatActivityEnterView;

import io.antmedia.android.broadcaster.CustomGLSurfaceView;
import io.antmedia.android.broadcaster.ILiveVideoBroadcaster;
import io.antmedia.android.broadcaster.model.Resolution;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment passes itself as the listener to the notification center, the GL surface, the
 * presenter, the comments adapter, the timer task and the streamer view, so each callback below is
 * called from one of these.
 */
public class LiveRtmpStreamerFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, CustomGLSurfaceView.OnGLSurfaceCallback, ILiveRtmpStreamer, CommentsAdapter.OnCommentsCallback, ActiveLiveTimerTask.OnActualTranslationCallback, LiveRtmpStreamerView.OnStreamerCallback {

    /**
     * Extra key that sendBroadcastResolution writes the Resolution under and
     * UpdateResolutionReceiver reads it back from, so both sides must use this constant.
     */
    private final static String INTENT_KEY_OBJECT = "intent_key_object";
    /**
     * Broadcast action that both sendBroadcastResolution and the filter in registerReceiver use,
     * so a resolution sent from elsewhere reaches the presenter.
     */
    private final static String INTENT_FILTER_UPDATE_RESOLUTION = "intent.action.resolution";

    private RetrofitService mService;
    /**
     * When cast to int, a negative value is a chat dialog (see isDialogChat). It is 0 when the
     * arguments carry no "dialog_id".
     */
    private long mDialogId;
    /**
     * Null unless the dialog is a chat.
     */
    private TLRPC.Chat mCurrentChat;
    private int mMyUserId;
    private LiveRtmpStreamerView liveRtmpStreamerView;
    private LiveRtmpStreamerPresenter mLiveRtmpPresenter;
    private CommentsAdapter mCommentsAdapter;
    /**
     * The same list object is handed to CommentsAdapter, so the adapter and the view work on this
     * list and do not keep their own copy.
     */
    private List<MessageObject> mComments = new ArrayList<>();
    /**
     * Last ChatFull received for this chat through chatInfoDidLoaded, and null until one arrives.
     * It is passed to deleteUserFromChat when banning in a megagroup.
     */
    private TLRPC.ChatFull info;
    /**
     * Told true when the broadcast starts and false when it stops.
     */
    private _ChatActivityEnterView.X_ChatCallback mCallback;
    /**
     * Connection-lost dialog, kept so that connectionLost only builds a new one when none exists
     * or the previous one is no longer showing.
     */
    private AlertDialog mDialog;
    private CameraResolutionsDialog mCameraResolutionsDialog;
    private BroadcastReceiver mUpdateDataReceiver;
    private String mUserName;
    private String mFirstName;
    private String mLastName;
    private String mGroupName;
    /**
     * Drives mActiveLiveTimerTask. It is replaced on each successful start and cancelled and
     * cleared in onPause.
     */
    private Timer mTimer;
    private ActiveLiveTimerTask mActiveLiveTimerTask;
    /**
     * -1 means no live has been started here yet. stopTranslationRequest sends no server request
     * for -1.
     */
    private int mActiveTranslationId = -1;
    private String mTagCommentEnd;

    /**
     * The callback is kept so that broadcast start and stop can be reported back to the chat
     * input.
     */
    public LiveRtmpStreamerFragment(Bundle args, _ChatActivityEnterView.X_ChatCallback callback) {
        super(args);
        mCallback = callback;
    }

    @Override
    public boolean onFragmentCreate() {
        // With the default 0 there is no chat (0 is not negative), and didReceivedNewMessages
        // ignores every message because it requires a non-zero dialog id.
        mDialogId = arguments.getLong("dialog_id", 0);
        mCurrentChat = getCurrentChat(mDialogId);
        mMyUserId = UserConfig.getClientUserId();
        // The user name parts and the group title are stored here for the TranslationRequest built
        // when a live starts.
        mUserName = UserConfig.getCurrentUser().username;
        mFirstName = UserConfig.getCurrentUser().first_name;
        mLastName = UserConfig.getCurrentUser().last_name;
        mGroupName = mCurrentChat != null ? mCurrentChat.title : "";
        // Tag that marks comments belonging to this dialog and user. For dialog -77 and user 42 it
        // is "-77_42". It follows LIVE_COMMENT in every comment sent, and incoming
        // messages are matched on the same prefix.
        mTagCommentEnd = mDialogId + "_" + mMyUserId;
        // These four observers are removed in onFragmentDestroy. Any added here must also be
        // removed there.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.blockedUsersDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDeleted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoDidLoaded);
        // The service must exist before getActiveLive and the later start and stop requests, which
        // all go through it.
        mService = RetrofitFactory.getInstance(getParentActivity()).getRetrofitService();
        getActiveLive();
        super.onFragmentCreate();
        return true;
    }

    /**
     * Asks the server for this user's active lives in this chat. A code other than 200 shows the
     * server's status message as a toast. With 200, an empty list or more than one entry is left
     * alone. Each toast sits in a try so that a failing toast, for example one with no parent
     * activity, does not break the callback.
     */
    private void getActiveLive() {
        mService.getActiveLiveByChatId(mMyUserId, mDialogId).enqueue(new Callback<LiveResponse>() {
            @Override
            public void onResponse(Call<LiveResponse> call, Response<LiveResponse> response) {
                int responseCode = response.code();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    try {
                        Toast.makeText(getParentActivity(), response.message(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // a single active live left over for this chat gets stopped
                        List<LiveBean> liveBeanList = response.body().getData();
                        if (liveBeanList != null && liveBeanList.size() == 1) {
                            stopTranslationRequest(liveBeanList.get(0).getId());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveResponse> call, Throwable t) {
                try {
                    Toast.makeText(getParentActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Chat dialogs store the chat id negated. Dialog -77 becomes (int) -77, which is negated to
     * chat id 77. Any other dialog gives null.
     */
    private TLRPC.Chat getCurrentChat(long mDialogId) {
        return isDialogChat(mDialogId) ? MessagesController.getInstance().getChat(-(int) mDialogId) : null;
    }

    @Override
    public View createView(Context context) {
        // The action bar is hidden so the streamer view takes the whole screen.
        actionBar.setVisibility(View.GONE);
        liveRtmpStreamerView = new LiveRtmpStreamerView(getParentActivity(), mCurrentChat);
        // The adapter gets the same tag that marks outgoing and incoming comments, and this
        // fragment as its click callback.
        mCommentsAdapter = new CommentsAdapter(mCurrentChat, mComments, mTagCommentEnd, this);
        liveRtmpStreamerView.setAdapter(mCommentsAdapter);
        liveRtmpStreamerView.getGLView().setGLSurfaceCallback(this);
        // The presenter drives the GL surface and reports back through this fragment as
        // ILiveRtmpStreamer (liveBroadcastStart, liveBroadcastStop, connectionLost, showToast).
        mLiveRtmpPresenter = new LiveRtmpStreamerPresenter(getParentActivity(), mDialogId, mMyUserId, liveRtmpStreamerView.getGLView(), this);
        mLiveRtmpPresenter.startService();

        // fragmentView must be set before getThemeDescriptions reads it.
        fragmentView = liveRtmpStreamerView;

        // This must run after liveRtmpStreamerView exists, because it registers this fragment as
        // the view's streamer callback.
        onLiveRtmpStreamerViewCallback();
        return fragmentView;
    }

    /**
     * Builds the action list for a tapped comment and shows it. The author is looked up by from_id
     * and can be null, in which case a megagroup offers no items.
     */
    @Override
    public void onCommentItemClick(final MessageObject messageObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        ArrayList<String> items = new ArrayList<>();
        final TLRPC.User user = MessagesController.getInstance().getUser(messageObject.messageOwner.from_id);
        // In a megagroup, your own comment gets no items, and neither does any comment in a dialog
        // that is not a chat, so the dialog has an empty list. Item order must match the case
        // numbers in handleCommentItemClick.
        if (mCurrentChat != null && mCurrentChat.megagroup) {
            if (user != null && user.id != UserConfig.getClientUserId()) {
                items.add(LocaleController.getString("DeleteBanUser", R.string.DeleteBanUser));
                items.add(LocaleController.getString("DeleteReportSpam", R.string.DeleteReportSpam));
                items.add(LocaleController.formatString("DeleteAllFrom", R.string.DeleteAllFrom, ContactsController.formatName(user.first_name, user.last_name)));
            }
        } else if (isDialogChat(mDialogId)) {
            items.add(LocaleController.getString("complaint_remove_user", R.string.complaint_remove_user));
        }
        // Each item's position becomes which in handleCommentItemClick, so that list's order
        // drives the chosen action.
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                handleCommentItemClick(user, messageObject, which);
            }
        });
        builder.setTitle(LocaleController.getString("comment", R.string.comment));
        showDialog(builder.create());
    }

    /**
     * which is the position in the list built by onCommentItemClick. Case 0 means ban in a
     * megagroup and remove with confirmation in other chats. Cases 1 and 2 exist only in the
     * megagroup list.
     */
    private void handleCommentItemClick(final TLRPC.User user, final MessageObject messageObject, int which) {
        switch (which) {
            case 0: {
                if (mCurrentChat != null && mCurrentChat.megagroup) {
                    // The "un1" placeholder becomes the user's linked name. The text goes out as a
                    // tagged live comment so that it appears in the stream's comment list, and the
                    // user is then removed from the chat using the loaded info.
                    CharSequence mMessageText = replaceWithLink(LocaleController.getString("_kick_user_and_add_to_black_list", R.string._kick_user_and_add_to_black_list), "un1", user);
                    SendMessagesHelper.getInstance().sendMessage(LiveConstant.LIVE_COMMENT + mTagCommentEnd + mMessageText.toString(), mDialogId, null, null, false, null, null, null);
                    MessagesController.getInstance().deleteUserFromChat(mCurrentChat.id, user, info);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setMessage(LocaleController.getString("complaint_remove_user_confirm", R.string.complaint_remove_user_confirm));
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The author is looked up again when OK is pressed, not taken from the
                            // earlier lookup.
                            TLRPC.User selectedUser = MessagesController.getInstance().getUser(messageObject.messageOwner.from_id);
                            CharSequence mMessageText = replaceWithLink(LocaleController.getString("_kick_user", R.string._kick_user), "un1", selectedUser);
                            SendMessagesHelper.getInstance().sendMessage(LiveConstant.LIVE_COMMENT + mTagCommentEnd + mMessageText.toString(), mDialogId, null, null, false, null, null, null);
                            // (int) -mDialogId turns the dialog id back into the chat id, for
                            // example -77 into 77. No ChatFull is passed in this path.
                            MessagesController.getInstance().deleteUserFromChat((int) -mDialogId, selectedUser, null);
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
                break;
            }
            case 1: {
                // Reports only the tapped message as spam in this channel. The response and any
                // error are ignored.
                TLRPC.TL_channels_reportSpam req = new TLRPC.TL_channels_reportSpam();
                req.channel = MessagesController.getInputChannel(mCurrentChat);
                req.user_id = MessagesController.getInputUser(user);
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(messageObject.getId());
                req.id = ids;
                ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, TLRPC.TL_error error) {

                    }
                });
                break;
            }
            case 2: {
                // Deletes the user's message history in this megagroup, starting from offset 0.
                MessagesController.getInstance().deleteUserChannelHistory(mCurrentChat, user, 0);
                break;
            }
        }
    }

    /**
     * Finds the first occurrence of param, replaces every occurrence with a display name and links
     * only the first one. For source "Kick un1" and user "Ann" with id 5, start is 5, the result
     * is "Kick Ann", and the span 5..8 carries "5". A chat links to its negated id, a game to
     * "game", and any other object gives empty text with id "0". If param is absent, the source is
     * returned unchanged.
     */
    private CharSequence replaceWithLink(CharSequence source, String param, TLObject object) {
        int start = TextUtils.indexOf(source, param);
        if (start >= 0) {
            String text = "";
            String id = "0";
            if (object instanceof TLRPC.User) {
                TLRPC.User user = (TLRPC.User) object;
                text = UserObject.getUserName(user);
                id = "" + user.id;
            } else if (object instanceof TLRPC.Chat) {
                TLRPC.Chat chat = (TLRPC.Chat) object;
                text = chat.title;
                id = "" + -chat.id;
            } else if (object instanceof TLRPC.TL_game) {
                TLRPC.TL_game game = (TLRPC.TL_game) object;
                text = game.title;
                id = "game";
            }
            // Replacing the character one for one keeps the text length unchanged, so the span end
            // start + text.length() still matches the inserted name.
            text = text.replace('\n', ' ');
            SpannableStringBuilder name = new SpannableStringBuilder(TextUtils.replace(source, new String[]{param}, new String[]{text}));
            name.setSpan(new URLSpanNoUnderlineBold(id), start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return name;
        }
        return source;
    }

    private void onLiveRtmpStreamerViewCallback() {
        liveRtmpStreamerView.setOnStreamerCallback(this);
    }

    /**
     * Asks the server to start a live for this chat. Success means 201 Created, and any other code
     * shows the status message as a toast. Only the first returned object is used, and an empty
     * list throws, which the catch absorbs, so nothing starts.
     */
    private void startTranslationRequest() {
        mService.startLive(mMyUserId, new TranslationRequest(mDialogId, mUserName, mFirstName, mLastName, mGroupName)).enqueue(new Callback<GetCurrentTranslationResponse>() {
            @Override
            public void onResponse(Call<GetCurrentTranslationResponse> call, Response<GetCurrentTranslationResponse> response) {
                int responseCode = response.code();
                if (responseCode != HttpURLConnection.HTTP_CREATED) {
                    try {
                        Toast.makeText(getParentActivity(), response.message(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        GetCurrentTranslationResponse getCurrentTranslationResponse = response.body();
                        if (getCurrentTranslationResponse != null) {
                            List<GetCurrentTranslationResponse.ObjectsBean> mObjectBean = getCurrentTranslationResponse.getObjects();
                            if (mObjectBean != null) {
                                GetCurrentTranslationResponse.ObjectsBean objectsBean = mObjectBean.get(0);
                                if (objectsBean != null) {
                                    // The server's polling interval is only adopted when it is
                                    // above 15 seconds. With 10 the previous value stays, and with
                                    // 30 it becomes 30. The value is static and so is shared
                                    // across instances.
                                    if (objectsBean.getStat_request_frequency() > 15) {
                                        LiveConstant.STAT_REQUEST_FREQUENCY = objectsBean.getStat_request_frequency();
                                    }
                                    // This id is what stopTranslationRequest, the timer task and
                                    // the statistics screen all use to refer to this live.
                                    mActiveTranslationId = objectsBean.getId();
                                    String streamUrl = objectsBean.getLinks().getLIVE_STREAMER_URL();
                                    // The stream URL and the orientation are set before
                                    // toggleBroadcast, so the presenter starts broadcasting with
                                    // them already in place.
                                    mLiveRtmpPresenter.setStreamUrl(streamUrl);
                                    mLiveRtmpPresenter.setOrientation();
                                    mLiveRtmpPresenter.toggleBroadcast();
                                    // A timer left from an earlier live would go on polling it.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                    }
                                    mTimer = new Timer();
                                    mActiveLiveTimerTask = new ActiveLiveTimerTask(getParentActivity(), mService, mMyUserId, mActiveTranslationId, LiveRtmpStreamerFragment.this);
                                    // First poll after one second, then every
                                    // STAT_REQUEST_FREQUENCY seconds. For example, 30 gives a
                                    // period of 30000 ms.
                                    mTimer.schedule(mActiveLiveTimerTask, 1000L, (LiveConstant.STAT_REQUEST_FREQUENCY * 1000));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCurrentTranslationResponse> call, Throwable t) {
                try {
                    Toast.makeText(getParentActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the entry whose group_id and user_id strings equal this dialog and user, and the last
     * match in the list wins. Its live_count goes into the viewer label. A null id field throws,
     * which the catch absorbs, leaving the label unchanged.
     */
    @Override
    public void onGetActualTranslationSuccess(List<LiveBean> liveBeans) {
        LiveBean mCurrentLiveBean = null;
        try {
            for (int index = 0; index < liveBeans.size(); index++) {
                LiveBean iterateLiveBean = liveBeans.get(index);
                if (iterateLiveBean != null && iterateLiveBean.getGroup_id().equals(String.valueOf(mDialogId)) && iterateLiveBean.getUser_id().equals(String.valueOf(mMyUserId))) {
                    mCurrentLiveBean = iterateLiveBean;
                }
            }
            if (mCurrentLiveBean != null) {
                liveRtmpStreamerView.getTvViewerCount().setText(String.valueOf(mCurrentLiveBean.getLive_count()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGetActualTranslationError(Call<LiveResponse> call, Throwable t) {

    }

    /**
     * The timer task reports that the live has ended, so the user is told and the fragment is
     * closed through onClose.
     */
    @Override
    public void onGetActualTranslationStop() {
        try {
            Toast.makeText(getParentActivity(), LocaleController.getString("_translation_get_actual_stop", R.string._translation_get_actual_stop), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onClose();
    }

    @Override
    public void setStreamLiveStatus(String status) {

    }

    /**
     * Tells the server to stop live id, unless id is -1. The response body is ignored and a
     * failure shows a toast. The presenter's orientation is set to -1 in both cases. This is
     * reached from getActiveLive, liveBroadcastStop and onFragmentDestroy, so the same id can be
     * sent more than once.
     */
    private void stopTranslationRequest(int id) {
        if (id != -1) {
            mService.stopLive(mMyUserId, id).enqueue(new Callback<GetCurrentTranslationResponse>() {
                @Override
                public void onResponse(Call<GetCurrentTranslationResponse> call, Response<GetCurrentTranslationResponse> response) {

                }

                @Override
                public void onFailure(Call<GetCurrentTranslationResponse> call, Throwable t) {
                    try {
                        Toast.makeText(getParentActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        mLiveRtmpPresenter.setOrientation(-1);
    }

    /**
     * Called by the presenter once the broadcast is running. The view switches to its live state
     * and the chat callback receives true.
     */
    @Override
    public void liveBroadcastStart() {
        liveRtmpStreamerView.liveBroadcastStart();
        mCallback.onSendMessage(true);
    }

    /**
     * Called by the presenter when the broadcast ends. It updates the view, reports false to the
     * chat callback and then asks the server to stop the current live.
     */
    @Override
    public void liveBroadcastStop() {
        liveRtmpStreamerView.liveBroadcastStop();
        mCallback.onSendMessage(false);
        stopTranslationRequest(mActiveTranslationId);
    }

    @Override
    public void showToast(int msgId) {
        try {
            Toast.makeText(getParentActivity(), msgId, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing without a parent activity. Otherwise it builds a new connection-lost dialog
     * only when there is none or the old one is hidden, and then has the presenter stop recording.
     */
    @Override
    public void connectionLost() {
        if (getParentActivity() != null) {
            String message = getParentActivity().getString(R.string.broadcast_connection_lost);
            if (mDialog == null) {
                mDialog = Dialogs.connectionLostDialog(getParentActivity(), getParentActivity().getString(R.string.AppName), message);
            } else if (!mDialog.isShowing()) {
                mDialog = Dialogs.connectionLostDialog(getParentActivity(), getParentActivity().getString(R.string.AppName), message);
            }
            mLiveRtmpPresenter.triggerStopRecording();
        }
    }

    /**
     * Opens this app's details page in system settings. If no activity handles that, it falls back
     * to the general application list.
     */
    @Override
    public void onLiveRtmpDialogClick() {
        if (getParentActivity() != null) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getParentActivity().getApplicationContext().getPackageName()));
                getParentActivity().startActivity(intent);
            } catch (ActivityNotFoundException exAction) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                getParentActivity().startActivity(intent);
            }
        }
    }

    /**
     * Offers only preview sizes whose width is 320, 640 or 1280. A null or empty size list shows a
     * toast instead of the dialog.
     */
    @Override
    public void onShowResolutionsDialog(ILiveVideoBroadcaster mLiveVideoBroadcaster) {
        if (getParentActivity() != null) {
            FragmentTransaction ft = getParentActivity().getFragmentManager().beginTransaction();
            Fragment prev = getParentActivity().getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ArrayList<Resolution> previewSizeList = mLiveVideoBroadcaster.getPreviewSizeList();
            if (previewSizeList != null && previewSizeList.size() > 0) {
                // only these preview widths are offered
                ArrayList<Integer> requiredSelections = new ArrayList<>(Arrays.asList(320, 640, 1280));
                for (int index = 0; index < previewSizeList.size(); index++) {
                    if (!requiredSelections.contains(previewSizeList.get(index).width)) {
                        // Stepping index back after a removal keeps the next element from being
                        // skipped. For widths [1920, 1280, 640], 1920 is removed at 0, index
                        // returns to 0, and 1280 and 640 both stay.
                        previewSizeList.remove(index);
                        index--;
                    }
                }
                mCameraResolutionsDialog = new CameraResolutionsDialog();
                mCameraResolutionsDialog.setCameraResolutions(previewSizeList, mLiveVideoBroadcaster.getPreviewSize());
                mCameraResolutionsDialog.show(ft, "resolution_dialog");
            } else {
                try {
                    Toast.makeText(getParentActivity(), "No resolution available", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onChangeResolution(Resolution size) {
        // Shows width and height as, for example, "1280X720".
        liveRtmpStreamerView.getTvResolution().setText(size.width + "X" + size.height);
    }

    /**
     * A new receiver is created on each call. It is paired with unregisterReceiver in onPause,
     * which removes the last one registered.
     */
    public void registerReceiver() {
        mUpdateDataReceiver = new UpdateResolutionReceiver();
        LocalBroadcastManager.getInstance(getParentActivity()).registerReceiver(mUpdateDataReceiver, new IntentFilter(INTENT_FILTER_UPDATE_RESOLUTION));
    }

    /**
     * The receiver is registered before the presenter restarts, so resolution broadcasts are
     * handled while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        mLiveRtmpPresenter.onStart();
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mLiveRtmpPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Applies a Resolution sent through sendBroadcastResolution to the presenter. Intents without
     * the extra are ignored.
     */
    public class UpdateResolutionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Resolution resolution = intent.getParcelableExtra(INTENT_KEY_OBJECT);
                if (resolution != null) {
                    mLiveRtmpPresenter.setResolution(resolution);
                }
            }
        }
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getParentActivity()).unregisterReceiver(mUpdateDataReceiver);
    }

    /**
     * Closes a visible resolution dialog, then pauses and stops the presenter around unregistering
     * the receiver. The polling timer is cancelled and cleared, and only a new successful start
     * creates another one, so the viewer count stops updating after a resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCameraResolutionsDialog != null && mCameraResolutionsDialog.isVisible()) {
            mCameraResolutionsDialog.dismiss();
        }
        mLiveRtmpPresenter.onPause();
        unregisterReceiver();
        mLiveRtmpPresenter.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Only the low 32 bits are checked. For example, -77 is a chat, while 42 and 0 are not.
     */
    private boolean isDialogChat(long dialogId) {
        return (int) dialogId < 0;
    }

    /**
     * Ignored until createView has made the presenter. A start request is only sent when not
     * already recording, so a second start while live does nothing.
     */
    @Override
    public void onLiveStart() {
        if (mLiveRtmpPresenter == null) {
            return;
        }
        if (!mLiveRtmpPresenter.isRecording()) {
            startTranslationRequest();
        }
    }

    /**
     * When recording, this turns the broadcast off and opens the statistics screen with the dialog
     * id, the user id and the live id. When not recording, nothing happens.
     */
    @Override
    public void onLiveStop() {
        if (mLiveRtmpPresenter == null) {
            return;
        }
        if (mLiveRtmpPresenter.isRecording()) {
            mLiveRtmpPresenter.toggleBroadcast();
            Bundle args = new Bundle();
            args.putLong("dialog_id", mDialogId);
            args.putLong("user_id", mMyUserId);
            args.putInt("translation_id", mActiveTranslationId);
            presentFragment(new LiveRtmpStreamerStatisticFragment(args));
        }
    }

    /**
     * The LIVE_COMMENT and tag prefix is what lets didReceivedNewMessages recognise this message
     * as a comment when it comes back. The input field is then cleared.
     */
    @Override
    public void onCommentSend(String mMessageComment) {
        SendMessagesHelper.getInstance().sendMessage(LiveConstant.LIVE_COMMENT + mTagCommentEnd + mMessageComment, mDialogId, null, null, false, null, null, null);
        liveRtmpStreamerView.getEdComment().setText("");
    }

    @Override
    public void onResolutionDialog() {
        mLiveRtmpPresenter.onSettingsListener();
    }

    @Override
    public void onSwitchCamera() {
        mLiveRtmpPresenter.onChangeCamera();
    }

    @Override
    public void onClose() {
        finishFragment();
    }

    /**
     * The server stop goes first, while mActiveTranslationId is still set. The observers are
     * removed next, and the presenter is checked for null because createView may never have run
     * before a running broadcast is toggled off and the presenter destroyed.
     */
    @Override
    public void onFragmentDestroy() {
        stopTranslationRequest(mActiveTranslationId);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.blockedUsersDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDeleted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        super.onFragmentDestroy();
        if (mLiveRtmpPresenter != null) {
            if (mLiveRtmpPresenter.isRecording()) {
                mLiveRtmpPresenter.toggleBroadcast();
            }
            mLiveRtmpPresenter.setOrientation(-1);
            mLiveRtmpPresenter.onDestroy();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.didReceivedNewMessages) {
            // For new messages, args[0] holds the dialog id and args[1] the list of
            // MessageObjects.
            long did = (long) args[0];
            if (mDialogId != 0 && did == mDialogId) {
                ArrayList<MessageObject> messArr = (ArrayList<MessageObject>) args[1];
                // max_id only counts positive message ids, so it stays at Integer.MIN_VALUE until
                // a positive id is seen.
                int max_date = Integer.MIN_VALUE;
                int max_id = Integer.MIN_VALUE;
                ArrayList<MessageObject> mUpdateCommentsList = new ArrayList<>();
                for (MessageObject obj : messArr) {
                    obj.setIsRead();
                    obj.checkLayout();
                    max_date = Math.max(max_date, obj.messageOwner.date);
                    if (obj.getId() > 0) {
                        max_id = Math.max(obj.getId(), max_id);
                    }
                    // Each message is marked read using the highest id and date seen so far in
                    // this batch.
                    MessagesController.getInstance().markDialogAsRead(mDialogId, obj.getId(), max_id, max_date, true, false);
                    // live comments are chat messages tagged with this dialog and user
                    if (obj.messageText.toString().startsWith(LiveConstant.LIVE_COMMENT + mTagCommentEnd)) {
                        mUpdateCommentsList.add(obj);
                    }
                    if (mUpdateCommentsList.size() > 0) {
                        liveRtmpStreamerView.addComments(mCommentsAdapter, mUpdateCommentsList);
                    }
                }
            }
        } else if (id == NotificationCenter.messagesDeleted) {
            // Every deleted message id is passed to the adapter, which drops the matching comment.
            ArrayList<Integer> markAsDeletedMessages = (ArrayList<Integer>) args[0];
            for (int index = 0; index < markAsDeletedMessages.size(); index++) {
                Integer messageId = markAsDeletedMessages.get(index);
                mCommentsAdapter.removeItem(messageId);
            }
        } else if (id == NotificationCenter.chatInfoDidLoaded) {
            TLRPC.ChatFull chatFull = (TLRPC.ChatFull) args[0];
            // Only info for the current chat is taken. In a megagroup the participants are
            // reloaded when no join date is known or the newest one is over an hour old. For
            // example, with now at 10000 and the newest join at 6000, the gap of 4000 is above
            // 3600, so they reload.
            if (mCurrentChat != null) {
                if (chatFull.id == mCurrentChat.id) {
                    if (chatFull instanceof TLRPC.TL_channelFull) {
                        if (mCurrentChat.megagroup) {
                            int maxJoinDate = 0;
                            if (chatFull.participants != null) {
                                for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                                    maxJoinDate = Math.max(chatFull.participants.participants.get(a).date, maxJoinDate);
                                }
                            }
                            if (maxJoinDate == 0 || Math.abs(System.currentTimeMillis() / 1000 - maxJoinDate) > 3600) {
                                MessagesController.getInstance().loadChannelParticipants(mCurrentChat.id);
                            }
                        }
                        // A ChatFull that arrives without participants keeps the ones from the
                        // previous info, so the list is not lost.
                        if (chatFull.participants == null && info != null) {
                            chatFull.participants = info.participants;
                        }
                    }
                    info = chatFull;
                }
            }
        }
    }

    /**
     * Static so it can be called without a fragment instance. The local broadcast only reaches a
     * receiver registered between onResume and onPause.
     */
    public static void sendBroadcastResolution(Activity activity, Resolution object) {
        Intent resultIntent = new Intent(INTENT_FILTER_UPDATE_RESOLUTION);
        resultIntent.putExtra(INTENT_KEY_OBJECT, object);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(resultIntent);
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray")
        };
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The broadcaster's display orientation is reset after each configuration change, such as
        // a rotation.
        mLiveRtmpPresenter.getLiveVideoBroadcaster().setDisplayOrientation();
    }
}
