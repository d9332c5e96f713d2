/*
 * Holds four strings named as player HLS, player, streamer and player audio URLs, filled by Gson
 * from upper-case JSON keys and carried between Android components as a Parcelable. Writing and
 * reading the parcel follow one fixed field order, so those two methods must change together.
 */
package com.welrivia.live2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveLinks implements Parcelable {

    /**
     * Each serialized name equals its field name, so the expected JSON keys are upper-case.
     */
    @Expose
    @SerializedName("LIVE_PLAYER_HLS_URL")
    private String LIVE_PLAYER_HLS_URL;
    @Expose
    @SerializedName("LIVE_PLAYER_URL")
    private String LIVE_PLAYER_URL;
    @Expose
    @SerializedName("LIVE_STREAMER_URL")
    private String LIVE_STREAMER_URL;
    @Expose
    @SerializedName("LIVE_PLAYER_AUDIO_URL")
    private String LIVE_PLAYER_AUDIO_URL;

    /**
     * Reads in the order HLS, player, streamer, audio, which writeToParcel mirrors; since all four
     * are strings, swapping two would silently put one URL in another field.
     */
    protected LiveLinks(Parcel in) {
        LIVE_PLAYER_HLS_URL = in.readString();
        LIVE_PLAYER_URL = in.readString();
        LIVE_STREAMER_URL = in.readString();
        LIVE_PLAYER_AUDIO_URL = in.readString();
    }

    public String getLIVE_PLAYER_HLS_URL() {
        return LIVE_PLAYER_HLS_URL;
    }

    public void setLIVE_PLAYER_HLS_URL(String LIVE_PLAYER_HLS_URL) {
        this.LIVE_PLAYER_HLS_URL = LIVE_PLAYER_HLS_URL;
    }

    public String getLIVE_PLAYER_URL() {
        return LIVE_PLAYER_URL;
    }

    public void setLIVE_PLAYER_URL(String LIVE_PLAYER_URL) {
        this.LIVE_PLAYER_URL = LIVE_PLAYER_URL;
    }

    public String getLIVE_STREAMER_URL() {
        return LIVE_STREAMER_URL;
    }

    public void setLIVE_STREAMER_URL(String LIVE_STREAMER_URL) {
        this.LIVE_STREAMER_URL = LIVE_STREAMER_URL;
    }

    public String getLIVE_PLAYER_AUDIO_URL() {
        return LIVE_PLAYER_AUDIO_URL;
    }

    public void setLIVE_PLAYER_AUDIO_URL(String LIVE_PLAYER_AUDIO_URL) {
        this.LIVE_PLAYER_AUDIO_URL = LIVE_PLAYER_AUDIO_URL;
    }

    /**
     * Any field may be null; Parcel string writes accept null, and the constructor reads it back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LIVE_PLAYER_HLS_URL);
        dest.writeString(LIVE_PLAYER_URL);
        dest.writeString(LIVE_STREAMER_URL);
        dest.writeString(LIVE_PLAYER_AUDIO_URL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to recreate LiveLinks from a Parcel or to allocate typed arrays.
     */
    public static final Creator<LiveLinks> CREATOR = new Creator<LiveLinks>() {
        @Override
        public LiveLinks createFromParcel(Parcel in) {
            return new LiveLinks(in);
        }

        @Override
        public LiveLinks[] newArray(int size) {
            return new LiveLinks[size];
        }
    };
}
