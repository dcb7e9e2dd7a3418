/*
 * Static helpers for building a community or group announcement request: checks that the title and
 * message hold text, builds the POST parameters, and picks the endpoint from the optional group.
 */
package com.dalrador.androidnative.base.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Group;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class with helper methods used during the process of creating a community announcement.
 */

public class AnnouncementCreateUtils {

    // Private constructor to prevent instances of 'AnnouncementCreateUtils' class from being created
    private AnnouncementCreateUtils() {
        // Throwing here, not only keeping the constructor private, also stops creation through
        // reflection.
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    public static boolean isTitleValid(@Nullable final String title) {
        // Trimming first means whitespace-only input such as "   " counts as empty and is
        // rejected, as is null.
        if (title == null || title.trim().length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Same rule as isTitleValid, applied to the message body.
     */
    public static boolean isMessageValid(@Nullable final String message) {
        if (message == null || message.trim().length() <= 0) {
            return false;
        }

        return true;
    }

    @NonNull
    public static Map<String, Object> createRequestParamsMap(@NonNull final String title,
                                                             @NonNull final String message) {
        final Map<String, Object> map = new HashMap<>();

        map.put("title", title);
        map.put("message", message);
        // Set on every request; the caller cannot leave it out or change it.
        map.put("dalrador_immediately", "on");

        return map;
    }

    @NonNull
    public static String getEndpoint(@Nullable final Group group) {
        // A null group selects the community-wide broadcast endpoint; otherwise the group's id
        // goes into a group-specific endpoint.
        if (group == null) {
            return "https://mobileapi.community.example/v3.1.0/community/broadcasts/create/";
        } else {
            return Endpoints.createGroupAnnouncement(group.id);
        }
    }
}
