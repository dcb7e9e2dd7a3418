/*
 * Holds who checked in, where and in which group, and reads the small avatar and the names from
 * those parts; each getter returns null when its part is missing, so callers must handle absent
 * values.
 */
package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Location;
import com.dalrador.androidnative.core.models.Membership;

/**
 * Stores the content_data of a check-in notification: who checked in, where, and in which group.
 */
public class CheckinContentData {

    public Membership author;

    public Location location;

    public Group group;

    /**
     * The avatar comes from the author's membership, so a check-in without an author has no
     * avatar.
     */
    public String getSmallAuthorAvatar() {
        if (author != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    public String getAuthorName() {
        if (author != null) {
            return author.displayName;
        }
        return null;
    }

    public String getLocationName() {
        if (location != null) {
            return location.getLocationName();
        }
        return null;
    }

    public String getGroupName() {
        if (group != null) {
            return group.displayName;
        }
        return null;
    }
}
