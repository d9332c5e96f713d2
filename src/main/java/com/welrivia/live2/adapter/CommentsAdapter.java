/*
 * Shows live-session comment messages in a recycler list; each row has the sender's name and
 * avatar and the comment text with its marker prefix removed. The adapter works directly on the
 * list reference passed in, so adds and removes also change the caller's list and notify the view
 * of the affected position. In a broadcast channel (a channel that is not a megagroup), every row
 * shows the chat's title and photo instead of the sending user's. Row taps go to the callback
 * along with the tapped message.
 */
package com.welrivia.live2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivia.live2.LiveConstant;
import com.welrivia.messenger.AndroidUtilities;
import com.welrivia.messenger.ChatObject;
import com.welrivia.messenger.MessageObject;
import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.R;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.Components.AvatarDrawable;
import com.welrivia.ui.Components.BackupImageView;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.VHItem> {

    private List<MessageObject> mMessages;
    private OnCommentsCallback mCallback;

    private TLRPC.Chat mChat;
    /**
     * Tag that follows the comment marker in message text; marker and tag are removed together
     * before display.
     */
    private final String mTagCommentEnd;
    private boolean mIsChannel;

    public CommentsAdapter(TLRPC.Chat mChat, List<MessageObject> messages, String mTagCommentEnd, OnCommentsCallback mCallback){
        this.mMessages = messages;
        this.mCallback = mCallback;
        this.mChat = mChat;
        this.mTagCommentEnd = mTagCommentEnd;
        // Computed once here; a chat whose type changes later keeps the display mode it had when
        // the adapter was built.
        this.mIsChannel = (ChatObject.isChannel(mChat) && !mChat.megagroup);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.x_comments_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VHItem itemHolder, int position) {
        // getItem throws for an out-of-range position rather than returning null, so the check
        // below only skips null entries in the list.
        final MessageObject messageObject = getItem(position);
        if(messageObject != null) {
            itemHolder.bindData(mChat, mIsChannel, messageObject, mTagCommentEnd);
            // A fresh listener is set on each bind, so a recycled row reports the message
            // currently bound to it.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onCommentItemClick(messageObject);
                }
            });
        }
    }

    /**
     * A message already present (by equals) is ignored. New items go at the end; that position is
     * also marked changed so it is rebound.
     */
    public void addItem(MessageObject messageObject){
        if(!mMessages.contains(messageObject)){
            mMessages.add(messageObject);
            notifyItemInserted(mMessages.size() - 1);
            notifyItemChanged(mMessages.size() - 1);
        }
    }

    /**
     * Scans the whole list and keeps the last message with that id, then removes it and notifies
     * its position; nothing happens when no id matches.
     */
    public void removeItem(Integer messageId){
        MessageObject messageObject = null;
        for(MessageObject message : mMessages){
            if(message.getId() == messageId){
                messageObject = message;
            }
        }
        if(messageObject != null) {
            int position = mMessages.indexOf(messageObject);
            if (position != -1) {
                mMessages.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Removes by equals; does nothing when the message is absent.
     */
    public void removeItem(MessageObject messageObject){
        int position = mMessages.indexOf(messageObject);
        if(position != -1) {
            mMessages.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    private MessageObject getItem(int position){
        return mMessages.get(position);
    }

    static class VHItem extends RecyclerView.ViewHolder {
        private BackupImageView imAvatar;
        private TextView username;
        private TextView message;

        private AvatarDrawable avatarDrawable = new AvatarDrawable();

        VHItem(View itemView) {
            super(itemView);

            imAvatar = itemView.findViewById(R.id.im_avatar);
            username = itemView.findViewById(R.id.username);
            message = itemView.findViewById(R.id.message);
        }

        void bindData(TLRPC.Chat chat, boolean isChannel, MessageObject messageObject, String mTagCommentEnd){
            setData(chat, isChannel, messageObject, mTagCommentEnd);
        }

        private void setData(TLRPC.Chat chat, boolean isChannel, MessageObject messageObject, String mTagCommentEnd){
            String messageSrc = messageObject.messageText.toString();
            // replaceAll treats marker plus tag as a regular expression and removes every match,
            // e.g. with end tag "#" a text of the marker followed by "#hi" shows as "hi".
            messageSrc = messageSrc.replaceAll(LiveConstant.LIVE_COMMENT + mTagCommentEnd, "");
            message.setText(messageSrc);
            if(!isChannel) {
                // The sender is looked up in the cached users by from_id; when not found, the name
                // and avatar views keep whatever an earlier bind put in them.
                TLRPC.User from = MessagesController.getInstance().getUser(messageObject.messageOwner.from_id);
                if (from != null) {
                    String fullName = "";
                    // Username is used only when both names are null; otherwise first name plus a
                    // space, then last name. For example, first name A with a null last name gives
                    // "A " with a trailing space, and all three null give an empty name.
                    if (from.first_name == null && from.last_name == null) {
                        if (from.username != null)
                            fullName += from.username;
                    } else {
                        if (from.first_name != null)
                            fullName += from.first_name + " ";
                        if (from.last_name != null)
                            fullName += from.last_name;
                    }
                    username.setText(fullName);
                    setProfilePhoto(from);
                }
            } else {
                // A null chat title shows as an empty name.
                String title = (chat.title != null) ? chat.title : "";
                username.setText(title);
                setProfilePhoto(chat);
            }
        }

        /**
         * The drawable is set up from the owner first so it serves as the placeholder while the
         * small photo loads. Without a photo object, or without a small photo, the static
         * placeholder image is shown instead. Visibility and rounding are applied only when a
         * photo object exists.
         */
        private void setProfilePhoto(TLRPC.Chat chat){
            avatarDrawable.setInfo(chat);
            TLRPC.ChatPhoto chatPhoto = chat.photo;
            if(chatPhoto != null){
                imAvatar.setVisibility(View.VISIBLE);
                imAvatar.setRoundRadius(AndroidUtilities.dp(16));
                if(chatPhoto.photo_small != null){
                    imAvatar.setImage(chatPhoto.photo_small, "50_50", avatarDrawable);
                }else{
                    imAvatar.setImageResource(R.drawable._avatar_placeholder);
                }
            }else{
                imAvatar.setImageResource(R.drawable._avatar_placeholder);
            }
        }

        /**
         * Same flow as the chat overload, using the user's profile photo.
         */
        private void setProfilePhoto(TLRPC.User user){
            avatarDrawable.setInfo(user);
            TLRPC.UserProfilePhoto userPhoto = user.photo;
            if(userPhoto != null) {
                imAvatar.setVisibility(View.VISIBLE);
                imAvatar.setRoundRadius(AndroidUtilities.dp(16));
                if (userPhoto.photo_small != null) {
                    imAvatar.setImage(userPhoto.photo_small, "50_50", avatarDrawable);
                } else {
                    imAvatar.setImageResource(R.drawable._avatar_placeholder);
                }
            } else {
                imAvatar.setImageResource(R.drawable._avatar_placeholder);
            }
        }
    }

    public interface OnCommentsCallback{
        void onCommentItemClick(MessageObject messageObject);
    }
}
