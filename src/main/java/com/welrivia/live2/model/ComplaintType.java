/*
 * Gson-read complaint type: a numeric id and a display name, exposed only through getters.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

public class ComplaintType {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
