/*
 * Matches the GIF type case-insensitively, so "IMAGE/GIF" counts; null, or a type with parameters
 * appended, gives false.
 */
package com.dalrador.androidnative.core.util;

/**
 * Checks on MIME type strings.
 */
public class MimeTypeUtils {

    private MimeTypeUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("image/gif");
    }
}
