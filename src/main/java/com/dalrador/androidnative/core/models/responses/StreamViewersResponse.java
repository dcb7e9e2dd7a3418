/*
 * Paged response whose data array holds one page of stream viewers.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.Membership;

public class StreamViewersResponse extends BasePaginatedResponse {
    public Membership[] data;
}
