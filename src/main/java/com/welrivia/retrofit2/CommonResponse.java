/*
 * Gson-mapped result carrying a success flag, an error code and error text from JSON fields.
 */
package com.welrivia.retrofit2;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int error_code;

    @SerializedName("error_text")
    private String error_text;
}
