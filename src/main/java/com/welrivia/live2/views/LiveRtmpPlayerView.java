/*
 * A full-screen live player view. It inflates a layout with a toolbar, a video surface, a comments
 * list and a comment input, and it owns a VideoPlayer that preparePlayer creates and releasePlayer
 * tears down. Player state changes drive the screen-on flag, the aspect ratio and the playing
 * flag. Taps on the root cycle the overlay's visibility, and button taps and playback errors go
 * out through OnPlayerCallback. The owner supplies the comments adapter and then feeds it through
 * addComments.
 */
package com.welrivia.live2.views;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivia.live2.adapter.CommentsAdapter;
import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ApplicationLoader;
import com.welrivia.messenger.ChatObject;
import com.welrivia.messenger.FileLog;
import com.welrivia.messenger.MessageObject;
import com.welrivia.messenger.R;
import com.welrivia.messenger.exoplayer2.ui.AspectRatioFrameLayout;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.Components.AvatarDrawable;
import com.welrivia.ui.Components.BackupImageView;
import com.welrivia.ui.Components.VideoPlayer;

import java.util.List;

/**
 * Custom view for rtmp playing.
 */

public class LiveRtmpPlayerView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private AspectRatioFrameLayout aspectRatio;
    private TextureView videoTexture;
    private RecyclerView recyclerView;
    private AnimatorSet progressAnimation;
    private OnPlayerCallback mCallback;

    /**
     * Reset by each preparePlayer call and set on the first rendered frame, so the root is
     * invalidated once per preparation.
     */
    private boolean mTextureUploaded;
    /**
     * Mirrors whether the player reports playing; releasePlayer clears it.
     */
    private boolean mIsPlaying;
    private boolean mCanWriteComments;
    private Activity mContext;
    private VideoPlayer mVideoPlayer;
    private String mStreamUrl;
    /**
     * Counts taps on the root layout to cycle through three visibility states.
     */
    private int mMessageLayoutClickCount;

    private View commentsInput;
    private View liveRtmpToolbar;

    private ImageView btnMinimizeLive;
    private ImageView btnCloseLive;
    private ImageView btnSend;
    private EditText edComment;
    private LinearLayout llSend;
    private LinearLayout btnComplaint;
    private TextView tvViewerCount;
    private TLRPC.Chat mCurrentChat;

    /**
     * The context must be an Activity because of the cast. currentChat must be stored before
     * initUI runs, since the toolbar reads its title and photo.
     */
    public LiveRtmpPlayerView(Context context, String streamUrl, TLRPC.Chat currentChat) {
        super(context);
        mContext = (Activity) context;
        mStreamUrl = streamUrl;
        // Computed once, so a later change in rights neither shows nor hides the input.
        mCanWriteComments = ChatObject.canWriteToChat(currentChat);
        mCurrentChat = currentChat;
        initUI();
    }

    private void initUI() {
        // Inflates into this view, so the lookups below search this layout's children.
        View view = inflate(getContext(), R.layout._fragment_live_rtmp_player, this);
        if (view != null) {

            rootLayout = view.findViewById(R.id.root_layout);

            liveRtmpToolbar = view.findViewById(R.id.live_rtmp_toolbar);
            // Must run before onClickListener, which needs the buttons found here.
            initToolbar(liveRtmpToolbar);

            aspectRatio = view.findViewById(R.id.aspect_ratio);
            aspectRatio.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            videoTexture = view.findViewById(R.id.video_texture);

            commentsInput = view.findViewById(R.id.comments_input);
            initCommentsInput(commentsInput);

            initRecyclerView(view);

            // Without write rights the input row is hidden, and the tap cycle leaves it hidden.
            if (!mCanWriteComments) {
                commentsInput.setVisibility(GONE);
            }

            onClickListener();
            onEdCommentTextChanged();

        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end anchors the list to the bottom, so a short comment list sits next
        // to the input.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void onClickListener() {
        btnMinimizeLive.setOnClickListener(this);
        btnCloseLive.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnComplaint.setOnClickListener(this);
    }

    private void initToolbar(View view) {
        TextView groupName = view.findViewById(R.id.group_name);
        groupName.setText(mCurrentChat.title);

        BackupImageView avatar = view.findViewById(R.id.im_avatar);

        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(mCurrentChat);

        TLRPC.ChatPhoto chatPhoto = mCurrentChat.photo;

        avatar.setRoundRadius(AndroidUtilities.dp(16));

        // With no photo at all the avatar gets no image. With a photo but no small size, a
        // placeholder is shown.
        if (chatPhoto != null) {
            if (chatPhoto.photo_small != null) {
                avatar.setImage(chatPhoto.photo_small, "50_50", avatarDrawable);

            } else {
                avatar.setImageResource(R.drawable._avatar_placeholder);
            }
        }

        btnMinimizeLive = view.findViewById(R.id.ivMinimize);
        Drawable drawable = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable._svg_live_resize);
        btnMinimizeLive.setImageDrawable(drawable);
        btnMinimizeLive.setScaleType(ImageView.ScaleType.CENTER);

        btnCloseLive = view.findViewById(R.id.ivClose);

        tvViewerCount = view.findViewById(R.id.tvViewerCount);
    }

    private void initCommentsInput(View view) {
        edComment = view.findViewById(R.id.ed_comment);

        llSend = view.findViewById(R.id.ll_send);
        // The send row starts hidden; the text watcher shows it once there is non-blank text.
        llSend.setVisibility(GONE);
        btnSend = view.findViewById(R.id.btn_send);
        Drawable drawable = AppCompatResources.getDrawable(ApplicationLoader.applicationContext, R.drawable.ic_send_2);
        btnSend.setImageDrawable(drawable);
        btnSend.setScaleType(ImageView.ScaleType.CENTER);

        btnComplaint = view.findViewById(R.id.btn_complaint);
        btnComplaint.setVisibility(VISIBLE);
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
                // Whitespace-only text counts as empty, so "   " keeps the send row hidden. The
                // visibility checks skip calls that would change nothing.
                if (editable.toString().trim().length() > 0) {
                    if (llSend.getVisibility() != VISIBLE) {
                        llSend.setVisibility(VISIBLE);
                    }
                } else {
                    if (llSend.getVisibility() != GONE) {
                        llSend.setVisibility(GONE);
                    }
                }
            }
        });
    }

    /**
     * Call this to prepare the player and start playing the stream url.
     *
     * @param playWhenReady - auto play after prepare.
     */
    public void preparePlayer(boolean playWhenReady) {
        // Reset even when a player already exists, so the first-frame invalidation can fire again.
        mTextureUploaded = false;

        // Only the first call after construction or releasePlayer builds a player. Later calls
        // keep the existing player and its playWhenReady.
        if (mVideoPlayer == null) {
            mVideoPlayer = new VideoPlayer();
            mVideoPlayer.setTextureView(videoTexture);
            mVideoPlayer.setDelegate(new VideoPlayer.VideoPlayerDelegate() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    // Ignores events that arrive after releasePlayer has cleared the field.
                    if (mVideoPlayer == null) {
                        return;
                    }
                    // The screen stays on in every state except ended and idle, so buffering also
                    // keeps it awake.
                    if (playbackState == VideoPlayer.STATE_ENDED || playbackState == VideoPlayer.STATE_IDLE) {
                        try {
                            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    } else {
                        try {
                            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    }
                    // Shows the video frame once the player is ready, if it was hidden.
                    if (playbackState == VideoPlayer.STATE_READY && aspectRatio.getVisibility() != VISIBLE) {
                        aspectRatio.setVisibility(VISIBLE);
                    }
                    // mIsPlaying is true only while the player reports playing and playback has
                    // not ended.
                    if (!mVideoPlayer.isPlaying() || playbackState == VideoPlayer.STATE_ENDED) {
                        if (mIsPlaying) {
                            mIsPlaying = false;
                        }
                    } else {
                        if (!mIsPlaying) {
                            mIsPlaying = true;
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    FileLog.e(e);
                    // Errors are logged and then forwarded to the callback set by
                    // setOnPlayerCallback.
                    mCallback.onError(e);
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    if (aspectRatio != null) {
                        // Width and height are swapped unless the rotation is 90 or 270, and the
                        // ratio is then height times the pixel ratio over width. Example:
                        // 1920x1080 at rotation 0 with pixel ratio 1 becomes width 1080 and height
                        // 1920, giving about 1.78.
                        if (unappliedRotationDegrees != 90 && unappliedRotationDegrees != 270) {
                            int temp = width;
                            //noinspection SuspiciousNameCombination
                            width = height;
                            height = temp;
                        }
                        // A zero width falls back to ratio 1, so there is no division by zero.
                        float aspectRatioF = width == 0 ? 1 : (height * pixelWidthHeightRatio) / width;
                        aspectRatio.setAspectRatio(aspectRatioF, unappliedRotationDegrees);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {
                    // Only the first frame after preparePlayer invalidates the root.
                    if (!mTextureUploaded) {
                        mTextureUploaded = true;
                        rootLayout.invalidate();
                    }
                }

                @Override
                public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });

            mVideoPlayer.preparePlayer(Uri.parse(mStreamUrl), null);
            mVideoPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Call this when player don't need. Clear player and set all params default.
     */
    public void releasePlayer() {
        if (mVideoPlayer != null) {
            // Nulling the field lets the delegate ignore late events and lets the next
            // preparePlayer build a fresh player.
            mVideoPlayer.releasePlayer();
            mVideoPlayer = null;
        }
        try {
            // The keep-on flag is cleared even when no player existed.
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (mIsPlaying) {
            mIsPlaying = false;
        }
    }


    /**
     * Set comment adapter for recyclerView.
     *
     * @param adapter - adapter.
     */
    public void setAdapter(CommentsAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Add comments to recycler view.
     *
     * @param adapter  - adapter.
     * @param messages - list of comments.
     */
    public void addComments(CommentsAdapter adapter, List<MessageObject> messages) {
        // The adapter should be the one given to setAdapter, or the scroll position will not match
        // the shown list.
        for (MessageObject messageObject : messages) {
            adapter.addItem(messageObject);
        }
        // Scrolls to the last item after adding; with 12 items it goes to position 11.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void destroyProgress() {
        if (progressAnimation != null) {
            progressAnimation.cancel();
            progressAnimation = null;
        }
    }

    public TextView getTvViewerCount() {
        return tvViewerCount;
    }

    public EditText getEdComment() {
        return edComment;
    }

    private void clickMainLayoutWithComments() {
        // While the keyboard is up, a tap only closes it and does not advance the cycle.
        if (AndroidUtilities.isKeyboardShowed(edComment)) {
            AndroidUtilities.hideKeyboard(edComment);
            edComment.clearFocus();
        } else {
            // Tap 1 hides the toolbar. Tap 2 also hides the list and the input. Tap 3 shows
            // everything again and resets the count to 0. INVISIBLE keeps the hidden views' space,
            // while GONE takes the input out of the layout.
            mMessageLayoutClickCount++;
            if (mMessageLayoutClickCount < 3) {
                if (mMessageLayoutClickCount == 1) {
                    liveRtmpToolbar.setVisibility(INVISIBLE);
                } else if (mMessageLayoutClickCount == 2) {
                    recyclerView.setVisibility(INVISIBLE);
                    // The input is changed only when writing is allowed, so a row hidden for lack
                    // of rights stays hidden.
                    if (mCanWriteComments) {
                        commentsInput.setVisibility(GONE);
                    }
                }
            } else if (mMessageLayoutClickCount >= 3) {
                mMessageLayoutClickCount = 0;
                liveRtmpToolbar.setVisibility(VISIBLE);
                recyclerView.setVisibility(VISIBLE);
                if (mCanWriteComments) {
                    commentsInput.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Callback calls here are skipped while no callback is set.
        switch (view.getId()) {
            case R.id.root_layout:
                clickMainLayoutWithComments();
                break;
            case R.id.ivMinimize:
                if (mCallback != null) {
                    mCallback.onMinimizeLive();
                }
                break;
            case R.id.ivClose:
                if (mCallback != null) {
                    mCallback.onClose();
                }
                break;
            case R.id.comments_input:
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        edComment.requestFocus();
                        AndroidUtilities.showKeyboard(edComment);
                    }
                }, 300);
                break;
            case R.id.btn_send:
                if (mCallback != null) {
                    // Sends the text as typed, untrimmed; the field is not cleared here.
                    mCallback.onCommentSend(edComment.getText().toString());
                }
                break;
            case R.id.btn_complaint:
                if (mCallback != null) {
                    mCallback.onComplaint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the button actions and the player's errors.
     */
    public void setOnPlayerCallback(OnPlayerCallback listener) {
        this.mCallback = listener;
    }

    public interface OnPlayerCallback {

        void onMinimizeLive();

        void onClose();

        void onCommentSend(String commentText);

        void onComplaint();

        void onError(Exception e);
    }
}
