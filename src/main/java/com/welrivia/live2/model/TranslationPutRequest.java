/*
 * Request body whose fields are all set by the constructor and written by Gson under the
 * snake_case keys shown.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A viewer joining or leaving a streamer's live in a group.
 */
public class TranslationPutRequest {

    @SerializedName("group_id")
    private long group_id;
    @SerializedName("streamer_id")
    private int streamer_id;
    @SerializedName("username")
    private String username;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;

    /**
     * The arguments follow field order. Gson leaves null strings out of the JSON by default, so a
     * missing username or name part is simply absent from the body.
     */
    public TranslationPutRequest(long group_id, int streamer_id, String username, String first_name, String last_name) {
        this.group_id = group_id;
        this.streamer_id = streamer_id;
        this.username = username;
        this.first_name = first_name;
        this.last_name = last_name;
    }
}
