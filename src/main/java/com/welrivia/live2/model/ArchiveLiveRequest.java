/*
 * Gson request body that sends a group id and a title under the keys group_id and title. The
 * constructor sets both, and there are no getters.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

public class ArchiveLiveRequest {

    @SerializedName("group_id")
    private long group_id;
    @SerializedName("title")
    private String title;

    public ArchiveLiveRequest(long group_id, String title) {
        this.group_id = group_id;
        this.title = title;
    }
}
