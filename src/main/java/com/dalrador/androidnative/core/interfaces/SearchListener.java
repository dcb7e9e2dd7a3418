/*
 * Receives the raw search response, or a call without data when the search fails.
 */
package com.dalrador.androidnative.core.interfaces;

public interface SearchListener {
    void onSuccess(String response);
    void onFailureCompletion();
}
