/*
 * Receives the raw login response on success, or the error body and HTTP status code on failure.
 */
package com.dalrador.androidnative.core.interfaces;

public interface OAuthInterface {
    void onOAuthLoginSuccess(String loginResponse);
    void onOAuthLoginFailure(String errorResponse, int statusCode);
}
