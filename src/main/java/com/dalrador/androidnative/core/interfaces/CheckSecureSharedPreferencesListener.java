/*
 * Receives the access and refresh tokens once the stored preferences have been checked.
 */
package com.dalrador.androidnative.core.interfaces;

public interface CheckSecureSharedPreferencesListener {
    void onComplete(String accessToken, String refreshToken);
}
