/*
 * Turns the fragment arguments into a dialog id and builds a screen whose action bar is titled
 * after the chat or user, with an input view pinned to the bottom. It then asks the backend for
 * the dialog's translators. Both the response and the failure callback hand the result to the
 * input view's addLiveBroadcast: the first entry returned, or null. The request is sent from
 * createView after chatActivityEnterView exists, so the callbacks can always reach it.
 */
package com.welrivia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.R;
import com.welrivia.messenger.UserConfig;
import com.welrivia.messenger.UserObject;
import com.welrivia.retrofit2.RetrofitFactory;
import com.welrivia.retrofit2.request.GroupTranslatorsRequest;
import com.welrivia.retrofit2.response.GroupTranslatorsResponse;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.ActionBar;
import com.welrivia.ui.ActionBar.BaseFragment;
import com.welrivia.ui.Components.LayoutHelper;
import com.welrivia.ui.Components.SizeNotifierFrameLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A dialog with a user (user_id) or a chat (chat_id). Its input gets the live button where the
 * backend lets the account go live.
 */
public class ChatActivity extends BaseFragment {

    /**
     * Negative for a chat, positive for a user, zero when neither argument was given.
     */
    private long dialogId;
    private _ChatActivityEnterView chatActivityEnterView;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        int chatId = arguments.getInt("chat_id", 0);
        // Chat ids are negated so that chat 42 and user 42 stay distinct (-42 and 42). chat_id
        // wins when both arguments are present.
        dialogId = chatId != 0 ? -chatId : arguments.getInt("user_id", 0);
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // The chat lookup runs for either sign, but its result is only used when dialogId is
        // negative. An unknown chat gives an empty title.
        TLRPC.Chat chat = MessagesController.getInstance().getChat((int) -dialogId);
        actionBar.setTitle(dialogId < 0 ? (chat != null ? chat.title : "") : UserObject.getUserName(MessagesController.getInstance().getUser((int) dialogId)));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        SizeNotifierFrameLayout contentView = new SizeNotifierFrameLayout(context);
        chatActivityEnterView = new _ChatActivityEnterView(getParentActivity(), dialogId, contentView, this, dialogId < 0);
        contentView.addView(chatActivityEnterView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        fragmentView = contentView;
        loadGroupTranslators();
        return fragmentView;
    }

    private void loadGroupTranslators() {
        RetrofitFactory.getInstance(getParentActivity()).getRetrofitService()
                .getGroupTranslators(UserConfig.getClientUserId(), dialogId).enqueue(new Callback<GroupTranslatorsResponse>() {
            @Override
            public void onResponse(Call<GroupTranslatorsResponse> call, Response<GroupTranslatorsResponse> response) {
                // Any status other than 200 counts as no data. Only the first entry of a non-empty
                // list is passed on.
                List<GroupTranslatorsRequest> data = response.code() == 200 ? response.body().getData() : null;
                chatActivityEnterView.addLiveBroadcast(getParentActivity(), data != null && !data.isEmpty() ? data.get(0) : null);
            }

            @Override
            public void onFailure(Call<GroupTranslatorsResponse> call, Throwable t) {
                // A failed request is handled like an empty result, so the input view still gets
                // its call, with null.
                chatActivityEnterView.addLiveBroadcast(getParentActivity(), null);
            }
        });
    }
}
