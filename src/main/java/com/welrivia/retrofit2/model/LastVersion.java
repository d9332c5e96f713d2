/*
 * Holds the integer Gson reads from the JSON key "code", exposed read-only.
 */
package com.welrivia.retrofit2.model;

import com.google.gson.annotations.SerializedName;

public class LastVersion {

    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }
}
