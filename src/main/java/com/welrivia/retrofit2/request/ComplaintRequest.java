/*
 * Request body that Gson writes as JSON with the keys group, type and text, all fixed at
 * construction, with no getters.
 */
package com.welrivia.retrofit2.request;

import com.google.gson.annotations.SerializedName;

public class ComplaintRequest {

    @SerializedName("group")
    private long group;
    @SerializedName("type")
    private int type;
    @SerializedName("text")
    private String text;

    public ComplaintRequest(long group, int type, String text) {
        this.group = group;
        this.type = type;
        this.text = text;
    }
}
