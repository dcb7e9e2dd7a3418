/*
 * Adds one reply's AlbumContent items to the fields inherited from BasePaginatedResponse.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class AlbumContentsResponse extends BasePaginatedResponse {

    public AlbumContent[] data;

}
