package com.dalrador.androidnative.base.modules.communityswitcher;

import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the account's memberships, each with its community.
 */
public class AccountMembershipsResponse extends BasePaginatedResponse {

    @SerializedName("data")
    public List<DalradorMembership> data;
}
