package com.dalrador.androidnative.base.modules.lfc.supportersclub.models;

import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

/**
 * A page of a group's locations, as the locations tab lists them.
 */
public class MembershipLocationsResponse extends BasePaginatedResponse {

    public MembershipLocation[] data;
}
