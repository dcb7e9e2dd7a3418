/*
 * Response with no paginator; data holds the memberships as an array.
 */
package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.DalradorMembership;

public class DalradorMembershipResponse {
    public DalradorMembership[] data;
}
