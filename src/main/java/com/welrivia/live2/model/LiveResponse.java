package com.welrivia.live2.model;

import com.welrivia.retrofit2.AbstractResponse;

import java.util.List;

/**
 * Response whose data is a list of LiveBean entries.
 */
public class LiveResponse extends AbstractResponse<List<LiveBean>> {

    public LiveResponse(List<LiveBean> data) {
        super(data);
    }

}
