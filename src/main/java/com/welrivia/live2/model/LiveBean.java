/*
 * Gson fills these fields from the backend's JSON by their SerializedName keys. The getters return
 * the values unchanged and do no parsing or conversion.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A live broadcast as the backend lists it; started_datetime is "yyyy-MM-dd'T'HH:mm:ss".
 */
public class LiveBean {

    @SerializedName("id")
    private int id;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("title")
    private String title;
    /**
     * Kept as plain text, so any caller that needs a time value must parse it itself.
     */
    @SerializedName("started_datetime")
    private String started_datetime;
    @SerializedName("duration")
    private String duration;
    /**
     * group_id and user_id arrive as strings here, while the request models send group_id as a
     * long. Comparing the two needs an explicit conversion.
     */
    @SerializedName("group_id")
    private String group_id;
    @SerializedName("user_id")
    private String user_id;
    /**
     * These primitive counts read 0 when the JSON leaves them out.
     */
    @SerializedName("views_count")
    private int views_count;
    @SerializedName("live_count")
    private int live_count;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getTitle() {
        return title;
    }

    public String getStarted_datetime() {
        return started_datetime;
    }

    public String getDuration() {
        return duration;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getViews_count() {
        return views_count;
    }

    public int getLive_count() {
        return live_count;
    }
}
