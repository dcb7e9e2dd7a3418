package com.dalrador.androidnative.core.enums;

/**
 * Actions recorded by StatUtils.trackStat. The key is the stat's action.
 */
public enum StatActionTypes {
    OPEN("open");

    private final String mKey;

    StatActionTypes(String key) {
        this.mKey = key;
    }

    public String toString() {
        return this.mKey;
    }
}
