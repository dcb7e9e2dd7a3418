/*
 * Adds one reply's Membership items to what BasePaginatedResponse declares, holding them in an
 * ArrayList rather than an array.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

import java.util.ArrayList;

public class BlockedUsersResponse extends BasePaginatedResponse {

    public ArrayList<Membership> data;

}
