/*
 * Carries a PurchaseRequest as the data of an AbstractResponse, passed unchanged to the superclass
 * constructor.
 */
package com.welrivia.billing.model;

import com.welrivia.retrofit2.AbstractResponse;
import com.welrivia.retrofit2.request.PurchaseRequest;

/**
 * Response of the purchase endpoints: the purchase the backend stored.
 */
public class PurchaseResponse extends AbstractResponse<PurchaseRequest> {

    public PurchaseResponse(PurchaseRequest data) {
        super(data);
    }
}
