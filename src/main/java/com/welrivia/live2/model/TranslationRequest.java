/*
 * Request body that carries the group's id and name plus the user's username, first name and last
 * name, all set once by the constructor.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

public class TranslationRequest {

    @SerializedName("group_id")
    private long group_id;
    @SerializedName("username")
    private String username;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("group_name")
    private String group_name;

    /**
     * Gson skips null fields unless it is configured to serialize them, so null name parts are
     * omitted from the JSON.
     */
    public TranslationRequest(long group_id, String username, String first_name, String last_name, String group_name) {
        this.group_id = group_id;
        this.username = username;
        this.first_name = first_name;
        this.last_name = last_name;
        this.group_name = group_name;
    }
}
