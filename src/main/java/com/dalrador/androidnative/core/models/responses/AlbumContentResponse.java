/*
 * Paged response whose data array holds one page of album content.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.AlbumContent;

public class AlbumContentResponse extends BasePaginatedResponse {
    public AlbumContent[] data;
}
