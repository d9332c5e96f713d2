/*
 * Response wrapper whose payload is a list of ActiveLiveStream entries, held by AbstractResponse.
 */
package com.welrivia.live2.model;

import com.welrivia.retrofit2.AbstractResponse;

import java.util.List;

public class AllActiveLiveResponse extends AbstractResponse<List<ActiveLiveStream>> {

    public AllActiveLiveResponse(List<ActiveLiveStream> data) {
        super(data);
    }

}
