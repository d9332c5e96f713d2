/*
 * Wraps a list of GroupTranslatorsRequest entries in AbstractResponse, so translator-permission
 * reads and posts both return this envelope.
 */
package com.welrivia.retrofit2.response;

import com.welrivia.retrofit2.AbstractResponse;
import com.welrivia.retrofit2.request.GroupTranslatorsRequest;

import java.util.List;

public class GroupTranslatorsResponse extends AbstractResponse<List<GroupTranslatorsRequest>> {
    public GroupTranslatorsResponse(List<GroupTranslatorsRequest> data) {
        super(data);
    }
}
