package com.dalrador.androidnative.core.interfaces;

import androidx.core.content.ContextCompat;

import com.dalrador.androidnative.core.Dalrador;

/**
 * Gives a repository (and the view models that hold one) the app's string and colour resources.
 */
public interface ResourceAccessInterface {
    default String getString(int resId) {
        return Dalrador.getAppContext().getString(resId);
    }

    default String getString(int resId, Object... formatArgs) {
        return Dalrador.getAppContext().getString(resId, formatArgs);
    }

    default int getColor(int resId) {
        return ContextCompat.getColor(Dalrador.getAppContext(), resId);
    }
}
