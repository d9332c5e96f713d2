/*
 * Response wrapper carrying a list of ComplaintType items as its AbstractResponse payload.
 */
package com.welrivia.live2.model;

import com.welrivia.retrofit2.AbstractResponse;

import java.util.List;

public class ComplaintTypeResponse extends AbstractResponse<List<ComplaintType>> {

    public ComplaintTypeResponse(List<ComplaintType> data) {
        super(data);
    }

}
