package com.dalrador.androidnative.core.models.responses;

import com.dalrador.androidnative.core.models.LoginAlert;

import java.util.ArrayList;

/**
 * The alerts part of a login response: steps the user must complete before continuing.
 */
public class OAuthLoginResponse {
    public ArrayList<LoginAlert> alerts;
}
