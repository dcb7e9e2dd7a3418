/*
 * Ties the two stream search result kinds to the type strings "stream" and "stream_marker".
 * toString and fromString convert between them.
 */
package com.dalrador.androidnative.core.enums;

public enum StreamSearchResultTypes {
    STREAM("stream"),
    STREAM_MARKER("stream_marker");

    private final String mFieldKey;

    StreamSearchResultTypes(String key) {
        this.mFieldKey = key;
    }

    public String toString() {
        return this.mFieldKey;
    }

    /**
     * Linear scan; for example, "stream_marker" gives STREAM_MARKER, and an unmatched or null key
     * gives null.
     */
    public static StreamSearchResultTypes fromString(String key) {
        for (StreamSearchResultTypes myEnum : StreamSearchResultTypes.values()) {
            if (myEnum.toString().equals(key)) {
                return myEnum;
            }
        }
        return null;
    }
}
