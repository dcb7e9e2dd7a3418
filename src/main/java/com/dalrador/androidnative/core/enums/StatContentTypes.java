package com.dalrador.androidnative.core.enums;

/**
 * Content kinds recorded by StatUtils.trackStat. The key is the stat's content type.
 */
public enum StatContentTypes {
    EVENT("event"),
    STREAM("stream");

    private final String mKey;

    StatContentTypes(String key) {
        this.mKey = key;
    }

    public String toString() {
        return this.mKey;
    }
}
