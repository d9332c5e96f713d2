/*
 * Gson fills both fields from JSON and they are exposed read-only. A missing key leaves the flag
 * false and users null, since the class has only its default constructor.
 */
package com.welrivia.retrofit2.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Who may go live in a group: every member, or the listed user ids.
 */
public class GroupTranslatorsRequest {

    @SerializedName("all_members_are_translators")
    private boolean allMembersAreTranslators;
    @SerializedName("users")
    private List<String> users;

    public boolean isAllMembersAreTranslators() {
        return allMembersAreTranslators;
    }

    public List<String> getUsers() {
        return users;
    }
}
