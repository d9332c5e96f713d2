/*
 * Wraps a backend answer whose payload Gson reads from the JSON key "data"; subclasses fix T, and
 * getData returns it.
 */
package com.welrivia.retrofit2;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the backend's answers: the payload comes under the JSON key "data".
 */
public abstract class AbstractResponse<T> {

    @SerializedName("data")
    private T data;

    public AbstractResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
