/*
 * Extends the chat input bar with a live broadcast button. The constructor finds the group chat
 * for the dialog id. addLiveBroadcast then uses the translators request, and after it the user's
 * admin rights, to decide whether addStreamerView puts an icon into the attach layout. Tapping the
 * icon opens LiveRtmpStreamerFragment for the same dialog. Its callback posts a start or stop text
 * message into that dialog.
 */
package com.welrivia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrivia.helper.DialogHelper;
import com.welrivia.live2.LiveConstant;
import com.welrivia.live2.rtmp_streamer.LiveRtmpStreamerFragment;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.ChatObject;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.R;
import com.welrivia.messenger.SendMessagesHelper;
import com.welrivia.messenger.UserConfig;
import com.welrivia.retrofit2.request.GroupTranslatorsRequest;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.Theme;
import com.welrivia.ui.Components.ChatActivityEnterView;
import com.welrivia.ui.Components.LayoutHelper;
import com.welrivia.ui.Components.SizeNotifierFrameLayout;

public class _ChatActivityEnterView extends ChatActivityEnterView {
    /**
     * Null when the dialog is not a group chat, so every use of it must allow for null.
     */
    private final TLRPC.Chat mCurrentChat;
    private boolean mStatusTranslation = true;
    private long mDialogId;
    private final ChatActivity mChatActivity;
    private final SizeNotifierFrameLayout mFrameLayout;

    public _ChatActivityEnterView(Activity context, long dialogId, SizeNotifierFrameLayout parent, ChatActivity fragment, boolean isChat) {
        super(context, parent, fragment, isChat);
        this.mDialogId = dialogId;
        this.mCurrentChat = getCurrentChat(dialogId);
        this.mFrameLayout = parent;
        this.mChatActivity = fragment;
    }

    /**
     * Example: dialog id -5 casts to int -5, which is negative, so chat 5 is fetched. A dialog id
     * whose lower 32 bits are positive returns null.
     */
    private TLRPC.Chat getCurrentChat(long dialogId) {
        TLRPC.Chat chat = null;

        if (isDialogChat(dialogId)) {
            // The cast keeps only the lower 32 bits of the dialog id, the same value isDialogChat
            // tested.
            int lowerId = (int) dialogId;
            chat = MessagesController.getInstance().getChat(-lowerId);
        }

        return chat;
    }

    public void addLiveBroadcast(Activity context, GroupTranslatorsRequest request) {
        if (request != null) {
            // The checks run in order: everyone is a translator, then the user is listed, then
            // admin rights. The first one that passes adds the icon and returns.
            if (request.isAllMembersAreTranslators()) {
                addStreamerView(context, mChatActivity);
                return;
            } else if (request.getUsers() != null) {
                // Ids are compared as decimal strings, so the client id 12345 matches only the
                // exact entry "12345".
                for (String user : request.getUsers()) {
                    if (user.equals(String.valueOf(UserConfig.getClientUserId()))) {
                        addStreamerView(context, mChatActivity);
                        return;
                    }
                }
            }
        }

        // Used when the request is null or does not include the user. The null check protects the
        // read of the admin field.
        if (ChatObject.hasAdminRights(mCurrentChat) || (mCurrentChat != null && mCurrentChat.admin)) {
            addStreamerView(context, mChatActivity);
        }
    }

    private void addStreamerView(Context context, ChatActivity fragment) {
        LinearLayout attachLayout = getAttachLayout();
        ImageView attachButton = getAttachButton();

        // If the parent input bar has no attach layout or attach button, nothing is added and the
        // button never appears.
        if (attachLayout != null && attachButton != null) {
            ImageView imageView = new ImageView(context);
            imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("chat_messagePanelIcons"), PorterDuff.Mode.MULTIPLY));
            imageView.setImageDrawable(AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable._svg_message_live));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            attachLayout.addView(imageView, LayoutHelper.createLinear(48, 48));

            imageView.setOnClickListener(v -> {
                // Below API 18 an info dialog is shown and the streamer is not opened.
                if (Build.VERSION.SDK_INT < 18) {
                    DialogHelper.getInstance(ApplicationLoader.applicationContext).showInfo(R.string.AppName, R.string._supported_from_android_sdk);
                } else {
                    Bundle args = new Bundle();
                    args.putLong("dialog_id", mDialogId);
                    LiveRtmpStreamerFragment streamerFragment = new LiveRtmpStreamerFragment(args, new X_ChatCallback() {
                        @Override
                        public void onSendMessage(boolean isStart) {
                            if (isStart) {
                                // The message is the LiveConstant start prefix followed by the
                                // localized text, sent as plain text to the same dialog that was
                                // passed to the streamer.
                                String text = LiveConstant.LIVE_STARTED + LocaleController.getString("start_live_rtmp", R.string.start_live_rtmp);
                                SendMessagesHelper.getInstance().sendMessage(text, mDialogId, null, null, false, null, null, null);
                            } else {
                                String text = LiveConstant.LIVE_STOPPED + LocaleController.getString("stop_live_rtmp", R.string.stop_live_rtmp);
                                SendMessagesHelper.getInstance().sendMessage(text, mDialogId, null, null, false, null, null, null);
                            }
                        }
                    });
                    fragment.presentFragment(streamerFragment);
                }
            });
        }
    }

    /**
     * A dialog counts as a chat only when its lower 32 bits, read as an int, are negative.
     */
    private boolean isDialogChat(long dialogId) {
        return (int) dialogId < 0;
    }

    /**
     * Used by the streamer fragment. true sends the started message and false sends the stopped
     * one.
     */
    public interface X_ChatCallback {
        void onSendMessage(boolean isStart);
    }
}
