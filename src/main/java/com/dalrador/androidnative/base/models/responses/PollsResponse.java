/*
 * Response model whose data list holds Poll objects, beside the fields inherited from
 * BasePaginatedResponse.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

import java.util.ArrayList;

public class PollsResponse extends BasePaginatedResponse {

    public ArrayList<Poll> data;

}
