/*
 * Response for the update check, handing an ArrayList of LastVersion entries to AbstractResponse.
 */
package com.welrivia.retrofit2.response;

import com.welrivia.retrofit2.AbstractResponse;
import com.welrivia.retrofit2.model.LastVersion;

import java.util.ArrayList;

public class LastVersionResponse extends AbstractResponse<ArrayList<LastVersion>> {

    public LastVersionResponse(ArrayList<LastVersion> data) {
        super(data);
    }
}
