/*
 * Request body for the store purchase call, which Gson serializes under the snake_case names in
 * its annotations. The constructor sets the transaction code, SKU and sticker package. Receipt and
 * signature stay null until their setters run, and default Gson omits null fields, so unset ones
 * are left out of the JSON.
 */
package com.welrivia.retrofit2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Being Serializable lets instances go through Java serialization, and every field here is a
 * String or an int.
 */
public class PurchaseRequest implements Serializable {

    @SerializedName("transaction_code")
    private String transactionCode;

    @SerializedName("sku")
    private String sku;

    @SerializedName("receipt")
    private String receipt;

    @SerializedName("signature")
    private String signature;

    /**
     * As an int, this field always appears in the JSON, even when its value is 0.
     */
    @SerializedName("package_sticker")
    private int packageSticker;

    public PurchaseRequest(String transactionCode, String sku, int packageSticker) {
        this.transactionCode = transactionCode;
        this.sku = sku;
        this.packageSticker = packageSticker;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPackageSticker() {
        return packageSticker;
    }

    public void setPackageSticker(int packageSticker) {
        this.packageSticker = packageSticker;
    }
}
