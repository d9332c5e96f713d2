/*
 * Stand-in for the messenger's native network library and the servers behind it, which are not
 * here. It answers each request from an in-memory world seeded from stubs/messenger.json (the
 * signed-in account, users, contacts, chats with members and admins, messages per dialog, sticker
 * sets, profile photos in stubs/photos), changing that world where a request changes it; unknown things answer a TL_error. Like
 * the servers, it can push another user's message into a dialog and the account's removal from a
 * chat. Answers come on the calling thread.
 */
package com.welrivia.tgnet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConnectionsManager {

    private static volatile ConnectionsManager Instance = null;

    private final File dir = new File(System.getProperty("stubs.dir", "stubs"));
    private RequestDelegate updatesDelegate;

    private int selfId;
    private int nextMessageId = 1;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final ArrayList<Integer> contacts = new ArrayList<>();
    private final Map<Integer, ChatState> chats = new LinkedHashMap<>();
    private final Map<Long, ArrayList<TLRPC.Message>> messages = new HashMap<>();
    private final Map<Long, Integer> readMaxIds = new HashMap<>();
    private final Map<Long, SetState> stickerSets = new LinkedHashMap<>();

    private static class ChatState {
        int id;
        String title;
        String type;
        int creator;
        boolean photo;
        Set<Integer> admins = new HashSet<>();
        Map<Integer, Integer> members = new LinkedHashMap<>();
    }

    private static class SetState {
        TLRPC.StickerSet set = new TLRPC.StickerSet();
        boolean installed, featured, unread;
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public static ConnectionsManager getInstance() {
        if (Instance == null) {
            synchronized (ConnectionsManager.class) {
                if (Instance == null) {
                    Instance = new ConnectionsManager();
                }
            }
        }
        return Instance;
    }

    private ConnectionsManager() {
        JsonObject seed;
        try {
            File file = new File(dir, "messenger.json");
            seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("The messenger stand-in needs stubs/messenger.json", e);
        }
        selfId = seed.get("self").getAsInt();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsInt(), user.getAsJsonObject());
        }
        for (JsonElement contact : seed.getAsJsonArray("contacts")) {
            contacts.add(contact.getAsInt());
        }
        int joined = seed.get("joined").getAsInt();
        for (JsonElement element : seed.getAsJsonArray("chats")) {
            JsonObject json = element.getAsJsonObject();
            ChatState chat = new ChatState();
            chat.id = json.get("id").getAsInt();
            chat.title = json.get("title").getAsString();
            chat.type = json.get("type").getAsString();
            chat.creator = json.get("creator").getAsInt();
            chat.photo = json.has("photo") && json.get("photo").getAsBoolean();
            for (JsonElement admin : json.getAsJsonArray("admins")) {
                chat.admins.add(admin.getAsInt());
            }
            for (JsonElement member : json.getAsJsonArray("members")) {
                chat.members.put(member.getAsInt(), joined);
            }
            chats.put(chat.id, chat);
        }
        for (JsonElement element : seed.getAsJsonArray("messages")) {
            JsonObject json = element.getAsJsonObject();
            storeMessage(json.get("dialog").getAsLong(), json.get("from").getAsInt(), json.get("text").getAsString(), joined);
        }
        for (JsonElement element : seed.getAsJsonArray("sticker_sets")) {
            JsonObject json = element.getAsJsonObject();
            SetState state = new SetState();
            state.set.id = json.get("id").getAsLong();
            // The access hash here is simply the set id times 31 (set 7 gets 217), so it can be
            // worked out from the id; the real servers hand out access hashes of their own that
            // cannot be derived from the id.
            state.set.access_hash = state.set.id * 31;
            state.set.short_name = json.get("short_name").getAsString();
            state.set.title = json.get("title").getAsString();
            state.set.count = json.get("count").getAsInt();
            state.installed = json.get("installed").getAsBoolean();
            state.featured = json.get("featured").getAsBoolean();
            state.unread = json.get("unread").getAsBoolean();
            stickerSets.put(state.set.id, state);
        }
    }

    /** The core's receiver of what the servers push. */
    public void setUpdatesDelegate(RequestDelegate delegate) {
        updatesDelegate = delegate;
    }

    public void sendRequest(TLObject request, RequestDelegate delegate) {
        TLObject response = null;
        TLRPC.TL_error error = null;
        synchronized (this) {
            try {
                response = answer(request);
            } catch (Failure failure) {
                error = new TLRPC.TL_error();
                error.code = failure.code;
                error.text = failure.getMessage();
            }
        }
        // The delegate runs on the calling thread before sendRequest returns, after the lock is
        // released, so a reply never arrives later; the native library answers asynchronously from
        // its own network thread instead.
        delegate.run(response, error);
    }

    /** The servers deliver another user's message in a dialog to the account. */
    public void pushMessage(long dialogId, int fromId, String text) {
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        synchronized (this) {
            update.message = storeMessage(dialogId, fromId, text, (int) (System.currentTimeMillis() / 1000));
        }
        updatesDelegate.run(update, null);
    }

    /** The servers tell the account that it was removed from a chat. */
    public void pushRemovalFromChat(int chatId) {
        TLRPC.TL_updateChat update = new TLRPC.TL_updateChat();
        synchronized (this) {
            ChatState chat = chat(chatId);
            chat.members.remove(selfId);
            update.chat = chatView(chat);
        }
        updatesDelegate.run(update, null);
    }

    private TLObject answer(TLObject request) {
        if (request instanceof TLRPC.TL_users_getUsers) {
            TLRPC.Vector vector = new TLRPC.Vector();
            for (TLRPC.InputUser input : ((TLRPC.TL_users_getUsers) request).id) {
                vector.objects.add(userView(input instanceof TLRPC.TL_inputUserSelf ? selfId : input.user_id));
            }
            return vector;
        } else if (request instanceof TLRPC.TL_contacts_getContacts) {
            TLRPC.TL_contacts_contacts res = new TLRPC.TL_contacts_contacts();
            for (int id : contacts) {
                res.users.add(userView(id));
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_getAllChats) {
            TLRPC.TL_messages_chats res = new TLRPC.TL_messages_chats();
            Set<Integer> members = new HashSet<>();
            for (ChatState chat : chats.values()) {
                if (chat.members.containsKey(selfId)) {
                    res.chats.add(chatView(chat));
                    members.addAll(chat.members.keySet());
                }
            }
            for (int id : members) {
                res.users.add(userView(id));
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_sendMessage) {
            TLRPC.TL_messages_sendMessage req = (TLRPC.TL_messages_sendMessage) request;
            if (req.peer < 0) {
                ChatState chat = chat((int) -req.peer);
                if (!chat.members.containsKey(selfId) || chat.type.equals("channel") && !isAdmin(chat, selfId)) {
                    throw new Failure(403, "CHAT_WRITE_FORBIDDEN");
                }
            } else {
                user((int) req.peer);
            }
            return storeMessage(req.peer, selfId, req.message, (int) (System.currentTimeMillis() / 1000));
        } else if (request instanceof TLRPC.TL_messages_deleteChatUser) {
            TLRPC.TL_messages_deleteChatUser req = (TLRPC.TL_messages_deleteChatUser) request;
            ChatState chat = chat(req.chat_id);
            if (!isAdmin(chat, selfId) && req.user_id.user_id != selfId) {
                throw new Failure(400, "CHAT_ADMIN_REQUIRED");
            }
            if (chat.members.remove(req.user_id.user_id) == null) {
                throw new Failure(400, "USER_NOT_PARTICIPANT");
            }
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_channels_deleteUserHistory) {
            TLRPC.TL_channels_deleteUserHistory req = (TLRPC.TL_channels_deleteUserHistory) request;
            ChatState chat = channel(req.channel);
            if (!isAdmin(chat, selfId)) {
                throw new Failure(400, "CHAT_ADMIN_REQUIRED");
            }
            TLRPC.TL_messages_affectedMessages res = new TLRPC.TL_messages_affectedMessages();
            ArrayList<TLRPC.Message> dialog = messages.getOrDefault((long) -chat.id, new ArrayList<>());
            for (TLRPC.Message message : new ArrayList<>(dialog)) {
                if (message.from_id == req.user_id.user_id) {
                    dialog.remove(message);
                    res.messages.add(message.id);
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_readHistory) {
            TLRPC.TL_messages_readHistory req = (TLRPC.TL_messages_readHistory) request;
            readMaxIds.merge(req.peer, req.max_id, Math::max);
            for (TLRPC.Message message : messages.getOrDefault(req.peer, new ArrayList<>())) {
                if (message.id <= readMaxIds.get(req.peer)) {
                    message.unread = false;
                }
            }
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_channels_getParticipants) {
            ChatState chat = channel(((TLRPC.TL_channels_getParticipants) request).channel);
            TLRPC.ChatParticipants res = new TLRPC.ChatParticipants();
            for (Map.Entry<Integer, Integer> member : chat.members.entrySet()) {
                TLRPC.ChatParticipant participant = new TLRPC.ChatParticipant();
                participant.user_id = member.getKey();
                participant.date = member.getValue();
                res.participants.add(participant);
            }
            return res;
        } else if (request instanceof TLRPC.TL_channels_reportSpam) {
            TLRPC.TL_channels_reportSpam req = (TLRPC.TL_channels_reportSpam) request;
            channel(req.channel);
            user(req.user_id.user_id);
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_messages_getAllStickers || request instanceof TLRPC.TL_messages_getFeaturedStickers) {
            boolean featured = request instanceof TLRPC.TL_messages_getFeaturedStickers;
            TLRPC.TL_messages_stickerSets res = new TLRPC.TL_messages_stickerSets();
            for (SetState state : stickerSets.values()) {
                if (featured ? state.featured : state.installed) {
                    res.sets.add(setView(state));
                }
                if (featured && state.unread) {
                    res.unread.add(state.set.id);
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_readFeaturedStickers) {
            for (SetState state : stickerSets.values()) {
                state.unread = false;
            }
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_messages_getStickerSet) {
            SetState state = stickerSet(((TLRPC.TL_messages_getStickerSet) request).stickerset);
            TLRPC.TL_messages_stickerSet res = new TLRPC.TL_messages_stickerSet();
            res.set = setView(state);
            for (int i = 0; i < state.set.count; i++) {
                TLRPC.Document document = new TLRPC.Document();
                document.id = state.set.id * 1000 + i;
                res.documents.add(document);
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_installStickerSet) {
            stickerSet(((TLRPC.TL_messages_installStickerSet) request).stickerset).installed = true;
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_messages_uninstallStickerSet) {
            stickerSet(((TLRPC.TL_messages_uninstallStickerSet) request).stickerset).installed = false;
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_upload_getFile) {
            File photo = new File(dir, "photos/" + ((TLRPC.TL_upload_getFile) request).location.volume_id + ".png");
            TLRPC.TL_upload_file res = new TLRPC.TL_upload_file();
            try {
                res.bytes = Files.readAllBytes(photo.toPath());
            } catch (IOException e) {
                throw new Failure(400, "FILE_ID_INVALID");
            }
            return res;
        }
        throw new Failure(400, "METHOD_INVALID");
    }

    private TLRPC.Message storeMessage(long dialogId, int fromId, String text, int date) {
        TLRPC.Message message = new TLRPC.Message();
        message.id = nextMessageId++;
        message.from_id = fromId;
        message.date = date;
        message.text = text;
        message.dialog_id = dialogId;
        message.unread = fromId != selfId;
        messages.computeIfAbsent(dialogId, k -> new ArrayList<>()).add(message);
        TLRPC.Message copy = new TLRPC.Message();
        copy.id = message.id;
        copy.from_id = fromId;
        copy.date = date;
        copy.text = text;
        copy.dialog_id = dialogId;
        copy.unread = message.unread;
        return copy;
    }

    private boolean isAdmin(ChatState chat, int userId) {
        return chat.creator == userId || chat.admins.contains(userId);
    }

    private JsonObject user(int id) {
        JsonObject user = users.get(id);
        if (user == null) {
            throw new Failure(400, "USER_ID_INVALID");
        }
        return user;
    }

    private ChatState chat(int id) {
        ChatState chat = chats.get(id);
        if (chat == null) {
            throw new Failure(400, "CHAT_ID_INVALID");
        }
        return chat;
    }

    private ChatState channel(TLRPC.InputChannel input) {
        ChatState chat = input == null ? null : chats.get(input.channel_id);
        if (chat == null || chat.type.equals("chat")) {
            throw new Failure(400, "CHANNEL_INVALID");
        }
        return chat;
    }

    private SetState stickerSet(TLRPC.InputStickerSet input) {
        for (SetState state : stickerSets.values()) {
            if (input instanceof TLRPC.TL_inputStickerSetID ? state.set.id == input.id : state.set.short_name.equals(input.short_name)) {
                return state;
            }
        }
        throw new Failure(400, "STICKERSET_INVALID");
    }

    private TLRPC.User userView(int id) {
        JsonObject json = user(id);
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = json.has("first_name") ? json.get("first_name").getAsString() : null;
        user.last_name = json.has("last_name") ? json.get("last_name").getAsString() : null;
        user.username = json.has("username") ? json.get("username").getAsString() : null;
        if (json.has("photo") && json.get("photo").getAsBoolean()) {
            user.photo = new TLRPC.UserProfilePhoto();
            user.photo.photo_small = fileLocation(id);
        }
        return user;
    }

    private TLRPC.Chat chatView(ChatState state) {
        boolean member = state.members.containsKey(selfId);
        boolean channel = !state.type.equals("chat");
        TLRPC.Chat chat;
        if (member) {
            chat = channel ? new TLRPC.TL_channel() : new TLRPC.TL_chat();
        } else {
            chat = channel ? new TLRPC.TL_channelForbidden() : new TLRPC.TL_chatForbidden();
        }
        chat.id = state.id;
        chat.title = state.title;
        chat.megagroup = state.type.equals("megagroup");
        chat.creator = member && state.creator == selfId;
        chat.admin = member && state.admins.contains(selfId);
        if (state.photo) {
            chat.photo = new TLRPC.ChatPhoto();
            chat.photo.photo_small = fileLocation(-state.id);
        }
        return chat;
    }

    private TLRPC.FileLocation fileLocation(long owner) {
        TLRPC.FileLocation location = new TLRPC.FileLocation();
        location.volume_id = owner;
        location.local_id = 1;
        return location;
    }

    private TLRPC.StickerSet setView(SetState state) {
        TLRPC.StickerSet set = new TLRPC.StickerSet();
        set.id = state.set.id;
        set.access_hash = state.set.access_hash;
        set.short_name = state.set.short_name;
        set.title = state.set.title;
        set.count = state.set.count;
        return set;
    }
}
