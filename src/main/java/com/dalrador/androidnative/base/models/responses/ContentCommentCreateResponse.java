package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.ContentComment;

/**
 * The comment the server created.
 */
public class ContentCommentCreateResponse {

    public ContentComment data;

}
