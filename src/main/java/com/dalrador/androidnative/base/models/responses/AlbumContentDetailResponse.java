package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.AlbumContent;

/**
 * One album item, read from "current".
 */
public class AlbumContentDetailResponse {

    public AlbumContent current;

}
