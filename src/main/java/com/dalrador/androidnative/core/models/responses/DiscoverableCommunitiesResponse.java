/*
 * Response with no paginator; data lists the communities as a list.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.Community;

import java.util.List;

public class DiscoverableCommunitiesResponse {
    public List<Community> data;
}
