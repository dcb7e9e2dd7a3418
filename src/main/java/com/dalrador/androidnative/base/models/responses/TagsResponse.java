/*
 * Response model whose data array holds Tag objects, beside BasePaginatedResponse's inherited
 * fields.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Tag;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class TagsResponse extends BasePaginatedResponse {

    public Tag[] data;

}
