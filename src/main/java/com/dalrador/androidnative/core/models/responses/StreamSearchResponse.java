/*
 * Stream search results held in a list, with no paginator fields.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.Stream;

import java.util.List;

public class StreamSearchResponse {
    public List<Stream> data;
}
