/*
 * Paged response whose data array holds one page of directory memberships.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.Membership;

public class DirectoryResponse extends BasePaginatedResponse {
    public Membership[] data;
}
