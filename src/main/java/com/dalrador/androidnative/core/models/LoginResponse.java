package com.dalrador.androidnative.core.models;

/**
 * Login response: the memberships of the account that logged in.
 */
public class LoginResponse {
    public DalradorMembership[] memberships;
}
