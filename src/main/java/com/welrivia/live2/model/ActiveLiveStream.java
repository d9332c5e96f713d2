/*
 * Pairs an integer count with a group id string, filled by Gson from the JSON keys count and
 * group_id and carried between Android components as a Parcelable.
 */
package com.welrivia.live2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveLiveStream implements Parcelable {

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("group_id")
    private String group_id;

    /**
     * Reads the int first and then the string, the same order writeToParcel writes them; changing
     * either method alone would mismatch the parcel data.
     */
    protected ActiveLiveStream(Parcel in) {
        count = in.readInt();
        group_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(group_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<ActiveLiveStream> CREATOR = new Creator<ActiveLiveStream>() {
        @Override
        public ActiveLiveStream createFromParcel(Parcel in) {
            return new ActiveLiveStream(in);
        }

        @Override
        public ActiveLiveStream[] newArray(int size) {
            return new ActiveLiveStream[size];
        }
    };

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
