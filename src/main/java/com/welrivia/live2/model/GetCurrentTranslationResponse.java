/*
 * Gson-read model in which objects maps to a list of ObjectsBean entries. Each entry holds an int
 * id, a stat_request_frequency and a LiveLinks value, all read through getters.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to starting or stopping a live: the live's id, stats interval and stream links.
 */
public class GetCurrentTranslationResponse {

    /**
     * Gson leaves this null, not empty, when the JSON has no objects key, so reading the list
     * needs a null check first.
     */
    @SerializedName("objects")
    private List<ObjectsBean> objects;

    public List<ObjectsBean> getObjects() {
        return objects;
    }

    public static class ObjectsBean {

        @SerializedName("id")
        private int id;
        @SerializedName("stat_request_frequency")
        private int stat_request_frequency;
        @SerializedName("links")
        private LiveLinks links;

        public int getId() {
            return id;
        }

        public int getStat_request_frequency() {
            return stat_request_frequency;
        }

        public LiveLinks getLinks() {
            return links;
        }
    }
}
