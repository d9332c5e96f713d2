/*
 * Read-only Gson model in which the JSON key date_time fills the dateTime field. Missing numbers
 * stay 0 and a missing name stays null.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A scheduled broadcast; date_time and duration are epoch milliseconds.
 */
public class LiveItem {

    @SerializedName("name")
    private String name;
    @SerializedName("date_time")
    private long dateTime;
    @SerializedName("duration")
    private long duration;

    public String getName() {
        return name;
    }

    public long getDateTime() {
        return dateTime;
    }

    public long getDuration() {
        return duration;
    }
}
