/*
 * Adds one reply's Album items to what BasePaginatedResponse declares.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class AlbumsResponse extends BasePaginatedResponse {

    public Album[] data;

}
