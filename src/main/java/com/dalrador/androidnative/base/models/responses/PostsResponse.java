/*
 * Response model whose data array holds Post objects, beside BasePaginatedResponse's inherited
 * fields.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class PostsResponse extends BasePaginatedResponse {

    public Post[] data;

}
