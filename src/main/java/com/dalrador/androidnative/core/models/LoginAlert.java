package com.dalrador.androidnative.core.models;

/**
 * One alert of a login response. type is a LoginAlerts key.
 */
public class LoginAlert {
    public String type;
}
