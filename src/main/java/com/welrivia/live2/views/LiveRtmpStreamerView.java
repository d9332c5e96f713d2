/*
 * Builds the broadcaster's live-stream screen: a camera preview surface, a toolbar with the chat's
 * title and avatar, start and close buttons, resolution and viewer-count labels, and a comment
 * list with an input row. Clicks on its own child views land in onClick, which switches visibility
 * and forwards actions to the OnStreamerCallback set through setOnStreamerCallback. The
 * liveStarted flag decides whether the close button means stop or close. The tap count drives a
 * hide-the-overlay cycle, which is wired to the root layout only between liveBroadcastStart and
 * liveBroadcastStop. Comments arrive through setAdapter and then addComments, which should be
 * given that same adapter.
 */
package com.welrivia.live2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivia.live2.adapter.CommentsAdapter;
import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.MessageObject;
import com.welrivia.messenger.R;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.Components.AvatarDrawable;
import com.welrivia.ui.Components.BackupImageView;

import io.antmedia.android.broadcaster.CustomGLSurfaceView;

import java.util.List;

public class LiveRtmpStreamerView extends RelativeLayout implements View.OnClickListener {
    private TextView tvViewerCount;
    private TextView tvResolution;
    private View liveRtmpToolbar;
    private View commentsInput;
    private ImageView btnClose;
    private ImageView switchCamera;
    private ImageView ivSettings;
    private ImageView btnSend;
    private Button btnLiveStart;
    private LinearLayout llSend;
    private EditText edComment;
    private RelativeLayout rootLayout;
    private TLRPC.Chat mCurrentChat;
    private CustomGLSurfaceView glView;
    /**
     * Runs 1, 2, 3 through the tap cycle; the third tap and liveBroadcastStop set it back to 0.
     */
    private int mMessageLayoutClickCount;
    private OnStreamerCallback mCallback;
    private RecyclerView recyclerView;

    /**
     * Set by the start button and cleared by the close button, so a close tap becomes onLiveStop
     * while live and onClose otherwise.
     */
    private boolean liveStarted = false;

    /**
     * currentChat may be null; the toolbar then shows an empty title.
     */
    public LiveRtmpStreamerView(Context context, TLRPC.Chat currentChat) {
        super(context);
        mCurrentChat = currentChat;
        initUI();
    }

    private void initUI() {
        // Inflating with this view as the parent attaches the layout's children here, so the
        // lookups below search them.
        View root = inflate(getContext(), R.layout._fragment_live_rtmp_streamer, this);
        if (root != null) {
            liveRtmpToolbar = root.findViewById(R.id.live_rtmp_toolbar);
            initToolbar(liveRtmpToolbar);

            rootLayout = root.findViewById(R.id.root_layout);
            commentsInput = root.findViewById(R.id.comments_input);

            btnLiveStart = root.findViewById(R.id.btnLiveStart);

            btnClose = root.findViewById(R.id.ivClose);
            // The close button stays hidden until the start button is tapped with a callback set.
            btnClose.setVisibility(GONE);

            switchCamera = root.findViewById(R.id.ivSwitchCamera);
            tvResolution = root.findViewById(R.id.tvResolution);
            Drawable revertIcon = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable.camera_revert2);
            Drawable settingsIcon = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable._svg_settings);
            // The settings icon is sized to the camera-revert icon's intrinsic width and height.
            settingsIcon.setBounds(0, 0, revertIcon.getIntrinsicWidth(), revertIcon.getIntrinsicHeight());
            tvResolution.setCompoundDrawablesWithIntrinsicBounds(settingsIcon, null, null, null);
            tvResolution.setCompoundDrawablePadding(4);

            tvViewerCount = root.findViewById(R.id.tvViewerCount);
            tvViewerCount.setVisibility(GONE);

            edComment = root.findViewById(R.id.ed_comment);
            llSend = root.findViewById(R.id.ll_stream_send);
            // Hidden until the watcher registered below sees non-blank text.
            llSend.setVisibility(GONE);
            btnSend = root.findViewById(R.id.btn_stream_send);
            Drawable sendIcon = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable.ic_send_2);
            btnSend.setImageDrawable(sendIcon);
            btnSend.setScaleType(ImageView.ScaleType.CENTER);

            glView = root.findViewById(R.id.cameraPreview_surfaceView);

            initRecyclerView(root);
            // Registers the text watcher that shows or hides the send row; the name does not mean
            // text has changed.
            onEdCommentTextChanged();
            setClickListeners();
        }
    }

    private void initToolbar(View v) {
        TextView tvTitle = v.findViewById(R.id.group_name);
        String title = "";

        if (mCurrentChat != null) title = mCurrentChat.title;

        tvTitle.setText(title);

        BackupImageView avatarImageView = v.findViewById(R.id.im_avatar);
        AvatarDrawable avatarDrawable = new AvatarDrawable();

        avatarDrawable.setInfo(mCurrentChat);

        TLRPC.ChatPhoto photo;
        if (mCurrentChat != null) {
            photo = mCurrentChat.photo;
        } else {
            photo = null;
        }

        avatarImageView.setRoundRadius(AndroidUtilities.dp(16));
        // With no chat photo the avatar view is left as it is; with a photo but no small size, the
        // placeholder resource is shown instead.
        if (photo != null) {
            if (photo.photo_small != null) {
                // avatarDrawable is passed as the drawable used in place of the image itself.
                avatarImageView.setImage(photo.photo_small, "50_50", avatarDrawable);
            } else {
                avatarImageView.setImageResource(R.drawable._avatar_placeholder);
            }
        }

    }

    private void onEdCommentTextChanged() {
        edComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String comment = editable.toString();
                // Trimming makes whitespace-only input such as "   " count as empty, so the send
                // row hides; the visibility checks skip redundant setVisibility calls.
                if (comment.trim().length() > 0) {
                    if (llSend.getVisibility() != VISIBLE)
                        llSend.setVisibility(VISIBLE);
                } else {
                    if (llSend.getVisibility() != GONE)
                        llSend.setVisibility(GONE);
                }
            }
        });
    }

    private void initRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.list);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short comment list against the bottom, next to the input
        // row.
        lm.setStackFromEnd(true);
        recyclerView.setLayoutManager(lm);
    }

    private void setClickListeners() {
        commentsInput.setOnClickListener(this);
        btnLiveStart.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        switchCamera.setOnClickListener(this);
        tvResolution.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    public void setAdapter(CommentsAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends each message and then scrolls to the last row; with 5 rows present and 3 added, it
     * scrolls to index 7. Pass the adapter given to setAdapter, or the scroll index comes from a
     * different list.
     */
    public void addComments(CommentsAdapter adapter, List<MessageObject> msgObjList) {
        for (MessageObject msg : msgObjList) {
            adapter.addItem(msg);
        }

        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public TextView getTvViewerCount() {
        return tvViewerCount;
    }

    public EditText getEdComment() {
        return edComment;
    }

    public View getLiveRtmpToolbar() {
        return liveRtmpToolbar;
    }

    public CustomGLSurfaceView getGLView() {
        return glView;
    }

    public TextView getTvResolution() {
        return tvResolution;
    }

    public Button getBtnLiveStart() {
        return btnLiveStart;
    }

    // Each tap hides more of the overlay; the third tap shows everything again.
    private void clickMainLayoutForGroups() {

        // While the keyboard is up, a tap only dismisses it and clears focus; it does not count
        // toward the cycle.
        if (AndroidUtilities.isKeyboardShowed(edComment)) {
            AndroidUtilities.hideKeyboard(edComment);
            edComment.clearFocus();
        } else {
            mMessageLayoutClickCount++;
            // Tap 1 makes the toolbar INVISIBLE, keeping its space; tap 2 hides the list and the
            // input row; tap 3 resets the count to 0 and shows all three.
            if (mMessageLayoutClickCount < 3) {
                if (mMessageLayoutClickCount == 1) {
                    liveRtmpToolbar.setVisibility(INVISIBLE);
                } else if (mMessageLayoutClickCount == 2) {
                    recyclerView.setVisibility(INVISIBLE);
                    commentsInput.setVisibility(GONE);
                }
            } else if (mMessageLayoutClickCount >= 3) {
                mMessageLayoutClickCount = 0;
                liveRtmpToolbar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(VISIBLE);
                commentsInput.setVisibility(View.VISIBLE);
            }
        }
    }

    public void liveBroadcastStart() {
        // Tapping the preview starts toggling the overlay only from this point on; this method
        // leaves the close button as it is.
        rootLayout.setOnClickListener(this);
        btnLiveStart.setVisibility(INVISIBLE);
        tvResolution.setVisibility(GONE);
        tvViewerCount.setVisibility(VISIBLE);
        switchCamera.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        commentsInput.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the pre-broadcast layout. The toolbar is shown again even if taps had hidden it, and
     * the tap count starts over.
     */
    public void liveBroadcastStop() {
        // Removing the listener stops taps from cycling the overlay once off air.
        rootLayout.setOnClickListener(null);
        mMessageLayoutClickCount = 0;
        btnLiveStart.setVisibility(VISIBLE);
        btnClose.setVisibility(GONE);
        switchCamera.setVisibility(VISIBLE);
        tvResolution.setVisibility(VISIBLE);
        getLiveRtmpToolbar().setVisibility(VISIBLE);
        recyclerView.setVisibility(INVISIBLE);
        commentsInput.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivClose:
                // The resolution label comes back only when a callback exists, matching the start
                // branch, which hides it only then.
                if (mCallback != null) tvResolution.setVisibility(VISIBLE);
                btnClose.setVisibility(GONE);
                tvViewerCount.setVisibility(GONE);
                if (liveStarted) {
                    liveStarted = false;
                    if (mCallback != null) mCallback.onLiveStop();
                } else {
                    if (mCallback != null) mCallback.onClose();
                }
                break;

            case R.id.btnLiveStart:
                // The flag is set even without a callback, so the next close tap takes the stop
                // path.
                liveStarted = true;
                AndroidUtilities.hideKeyboard(edComment);
                if (mCallback != null) {
                    tvResolution.setVisibility(GONE);
                    tvViewerCount.setVisibility(VISIBLE);
                    btnLiveStart.setVisibility(INVISIBLE);
                    btnClose.setVisibility(VISIBLE);
                    mCallback.onLiveStart();
                }
                break;

            case R.id.ivSwitchCamera:
                if (mCallback != null) mCallback.onSwitchCamera();
                break;

            case R.id.tvResolution:
                if (mCallback != null) mCallback.onResolutionDialog();
                break;
            case R.id.btn_stream_send:
                String comment = edComment.getText().toString();
                // Blank or whitespace-only text is not sent; the field is left as it is here.
                if (mCallback != null && comment.trim().length() > 0) {
                    mCallback.onCommentSend(comment);
                }
                break;
            case R.id.comments_input:
                // Focus and the keyboard are posted to the UI thread 300 ms later rather than
                // applied at once.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        edComment.requestFocus();
                        AndroidUtilities.showKeyboard(edComment);
                    }
                }, 300);
                break;

            case R.id.root_layout:
                clickMainLayoutForGroups();
                break;
        }

    }

    public void setOnStreamerCallback(OnStreamerCallback callback) {
        mCallback = callback;
    }

    /**
     * Each method is called from onClick, only when a callback has been set.
     */
    public interface OnStreamerCallback {
        void onLiveStart();

        void onLiveStop();

        void onClose();

        void onSwitchCamera();

        void onResolutionDialog();

        void onCommentSend(String comment);

    }

}
