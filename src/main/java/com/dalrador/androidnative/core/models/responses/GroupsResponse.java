/*
 * Paged response whose data array holds one page of groups.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.Group;

public class GroupsResponse extends BasePaginatedResponse {
    public Group[] data;
}
