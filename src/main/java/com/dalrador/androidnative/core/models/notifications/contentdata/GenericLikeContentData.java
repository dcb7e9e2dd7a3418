/*
 * Turns the likes parsed into a like notification's content data into display values for the like
 * notification types: the first liker's small avatar and a joined list of liker names.
 */
package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.Likes;
import com.dalrador.androidnative.core.util.NotificationUtils;

/**
 * Stores the likes Field of the ContentData object
 */
public class GenericLikeContentData {

    public Likes likes;

    public String getSmallAuthorAvatar() {
        if (likes != null && likes.memberships != null && likes.memberships.length > 0 && likes.memberships[0] != null && likes.memberships[0].getSmallAvatar() != null) {
            return likes.memberships[0].getSmallAvatar();
        }
        return null;
    }

    public String getLikeNames() {
        // An empty memberships array yields null rather than a call into NotificationUtils.
        if (likes != null && likes.memberships != null && likes.memberships.length > 0) {
            return NotificationUtils.getLikeNames(likes.memberships, likes.count);
        }
        return null;
    }
}
