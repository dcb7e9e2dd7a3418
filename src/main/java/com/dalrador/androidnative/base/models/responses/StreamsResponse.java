/*
 * Response model whose data array holds Stream objects, beside BasePaginatedResponse's inherited
 * fields.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class StreamsResponse extends BasePaginatedResponse {

    public Stream[] data;

}
