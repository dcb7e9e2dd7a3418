/*
 * Lists the two ways to pick a file to upload, taking a photo or choosing one, in the order they
 * are offered.
 */
package com.dalrador.androidnative.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The options offered when uploading a file to the drive.
 */
public class UploadFileContentOptionsUtils {

    public enum UploadFileContentOptions {
        TAKE_PHOTO,
        CHOOSE_PHOTO
    }

    private UploadFileContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static List<UploadFileContentOptions> getContentOptions() {
        // A new mutable list each call, TAKE_PHOTO first, so callers may filter or reorder it
        // freely.
        List<UploadFileContentOptions> options = new ArrayList<>();
        options.add(UploadFileContentOptions.TAKE_PHOTO);
        options.add(UploadFileContentOptions.CHOOSE_PHOTO);
        return options;
    }
}
