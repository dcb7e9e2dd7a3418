package com.dalrador.androidnative.core.enums;

/**
 * Kinds of content that can be shared. The key is the content's type name.
 */
public enum SharedContentTypes {
    POST("post"),
    STREAM("stream"),
    EVENT("event"),
    ALBUM("album"),
    ALBUM_CONTENT("album_content");

    private final String mKey;

    SharedContentTypes(String key) {
        this.mKey = key;
    }

    public String toString() {
        return this.mKey;
    }
}
