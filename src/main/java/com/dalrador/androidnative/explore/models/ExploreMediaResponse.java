/*
 * Paginated explore media payload whose "data" list holds PostMedia items.
 */
package com.dalrador.androidnative.explore.models;

import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

import java.util.List;

public class ExploreMediaResponse extends BasePaginatedResponse {
    public List<PostMedia> data;
}
