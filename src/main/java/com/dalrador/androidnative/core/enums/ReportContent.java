package com.dalrador.androidnative.core.enums;

/**
 * Kinds of content that can be reported. The key is the path segment of the flag endpoints.
 */
public enum ReportContent {
    EVENT("events"),
    MEMBERSHIP("memberships");

    private final String mKey;

    ReportContent(String key) {
        this.mKey = key;
    }

    public String toString() {
        return this.mKey;
    }
}
