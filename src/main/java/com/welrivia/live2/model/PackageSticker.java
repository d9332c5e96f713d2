/*
 * Gson model of a store package, with a nested Sku that holds its name. The getters return the
 * parsed values as they are.
 */
package com.welrivia.live2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sticker package sold in the store; its sticker set's short name is package_name + telegram_bot.
 */
public class PackageSticker {

    @SerializedName("id")
    private int id;
    @SerializedName("package_name")
    private String package_name;
    @SerializedName("telegram_bot")
    private String telegram_bot;
    @SerializedName("sku")
    private Sku sku;
    /**
     * This is a boxed Boolean, so getPaid returns null when the JSON omits paid. Unboxing that
     * null straight into a boolean would throw a NullPointerException.
     */
    @SerializedName("paid")
    private Boolean paid;

    public int getId() {
        return id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getTelegram_bot() {
        return telegram_bot;
    }

    public Sku getSku() {
        return sku;
    }

    public Boolean getPaid() {
        return paid;
    }

    public static class Sku {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
