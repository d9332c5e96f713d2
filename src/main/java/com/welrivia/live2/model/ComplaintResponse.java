/*
 * Response wrapper carrying a list of Complaint items as its AbstractResponse data.
 */
package com.welrivia.live2.model;

import com.welrivia.retrofit2.AbstractResponse;

import java.util.List;

public class ComplaintResponse extends AbstractResponse<List<Complaint>> {

    public ComplaintResponse(List<Complaint> data) {
        super(data);
    }

}
