/*
 * Paged response whose data list holds one page of bid information.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.BidInformation;

import java.util.List;

public class BidInformationResponse extends BasePaginatedResponse {
    public List<BidInformation> data;
}
