/*
 * Groups, as nested static classes, plain data holders that all extend TLObject and have public
 * fields and no methods. They are entities such as User, Chat and Message, request objects that
 * carry their parameters, and answer objects that carry lists. Several subclasses, such as TL_chat
 * or TL_channelForbidden, add no fields and differ from their base only by class. List fields are
 * created empty at construction, so they are not null unless reassigned. User and chat ids are
 * ints, while dialog_id and peer are longs.
 */
package com.welrivia.tgnet;

import com.welrivia.live2.model.PackageSticker;

import java.util.ArrayList;

/**
 * The messenger's data and the requests and answers exchanged with its servers.
 */
public class TLRPC {

    /**
     * Carries a numeric code and a text; both default to 0 and null until set.
     */
    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class TL_boolTrue extends TLObject {
    }

    public static class Vector extends TLObject {
        /**
         * Elements are typed Object, so reading them needs a cast.
         */
        public ArrayList<Object> objects = new ArrayList<>();
    }

    /**
     * The pair volume_id and local_id names a stored file; TL_upload_getFile carries one as its
     * location.
     */
    public static class FileLocation extends TLObject {
        public long volume_id;
        public int local_id;
    }

    public static class UserProfilePhoto extends TLObject {
        /**
         * Null until set, as is ChatPhoto.photo_small.
         */
        public FileLocation photo_small;
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
    }

    public static class User extends TLObject {
        public int id;
        public String first_name;
        public String last_name;
        public String username;
        public UserProfilePhoto photo;
    }

    /**
     * The flags megagroup, creator and admin default to false.
     */
    public static class Chat extends TLObject {
        public int id;
        public String title;
        public ChatPhoto photo;
        public boolean megagroup;
        public boolean creator;
        public boolean admin;
    }

    /**
     * This and the next three subclasses add no field to Chat.
     */
    public static class TL_chat extends Chat {
    }

    public static class TL_channel extends Chat {
    }

    public static class TL_chatForbidden extends Chat {
    }

    public static class TL_channelForbidden extends Chat {
    }

    public static class ChatParticipant extends TLObject {
        public int user_id;
        public int date;
    }

    public static class ChatParticipants extends TLObject {
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    /**
     * participants stays null until set, unlike the lists, which start empty.
     */
    public static class ChatFull extends TLObject {
        public int id;
        public ChatParticipants participants;
    }

    public static class TL_channelFull extends ChatFull {
    }

    /**
     * from_id is an int user id, while dialog_id is a long.
     */
    public static class Message extends TLObject {
        public int id;
        public int from_id;
        public int date;
        public String text;
        public long dialog_id;
        public boolean unread;
    }

    public static class TL_game extends TLObject {
        public String title;
    }

    public static class InputUser extends TLObject {
        public int user_id;
    }

    /**
     * Adds no field; its user_id stays 0 unless set.
     */
    public static class TL_inputUserSelf extends InputUser {
    }

    public static class InputChannel extends TLObject {
        public int channel_id;
    }

    /**
     * Both id with access_hash and short_name sit on the base, and the two subclasses below add
     * nothing.
     */
    public static class InputStickerSet extends TLObject {
        public long id;
        public String short_name;
        public long access_hash;
    }

    public static class TL_inputStickerSetID extends InputStickerSet {
    }

    public static class TL_inputStickerSetShortName extends InputStickerSet {
    }

    public static class StickerSet extends TLObject {
        public long id;
        public String short_name;
        public long access_hash;
        public String title;
        public int count;
    }

    public static class Document extends TLObject {
        public long id;
    }

    public static class TL_messages_stickerSet extends TLObject {
        public StickerSet set;
        public ArrayList<Document> documents = new ArrayList<>();
        /** The store's package this set is sold as; set by the app, not by the server. */
        public PackageSticker sticker;
    }

    public static class TL_upload_getFile extends TLObject {
        public FileLocation location;
    }

    /**
     * Holds the raw file content as a byte array.
     */
    public static class TL_upload_file extends TLObject {
        public byte[] bytes;
    }

    public static class TL_updateNewMessage extends TLObject {
        public Message message;
    }

    public static class TL_updateChat extends TLObject {
        public Chat chat;
    }

    public static class TL_users_getUsers extends TLObject {
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    /**
     * Has no fields, so the class alone makes up the request, as with the other field-less
     * requests below.
     */
    public static class TL_contacts_getContacts extends TLObject {
    }

    public static class TL_contacts_contacts extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_messages_getAllChats extends TLObject {
    }

    public static class TL_messages_chats extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /**
     * peer is a long id and message is the text to send.
     */
    public static class TL_messages_sendMessage extends TLObject {
        public long peer;
        public String message;
    }

    public static class TL_messages_deleteChatUser extends TLObject {
        public int chat_id;
        public InputUser user_id;
    }

    public static class TL_channels_deleteUserHistory extends TLObject {
        public InputChannel channel;
        public InputUser user_id;
    }

    public static class TL_messages_affectedMessages extends TLObject {
        /**
         * Holds Integer values, boxed because of the generic list.
         */
        public ArrayList<Integer> messages = new ArrayList<>();
    }

    public static class TL_messages_readHistory extends TLObject {
        public long peer;
        public int max_id;
    }

    public static class TL_channels_getParticipants extends TLObject {
        public InputChannel channel;
    }

    public static class TL_channels_reportSpam extends TLObject {
        public InputChannel channel;
        public InputUser user_id;
        /**
         * id lists Integer values alongside the channel and the user.
         */
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_messages_getAllStickers extends TLObject {
    }

    public static class TL_messages_getFeaturedStickers extends TLObject {
    }

    public static class TL_messages_stickerSets extends TLObject {
        public ArrayList<StickerSet> sets = new ArrayList<>();
        /**
         * unread holds Long values next to the list of sets.
         */
        public ArrayList<Long> unread = new ArrayList<>();
    }

    public static class TL_messages_readFeaturedStickers extends TLObject {
    }

    public static class TL_messages_getStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }

    public static class TL_messages_installStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }

    public static class TL_messages_uninstallStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }
}
