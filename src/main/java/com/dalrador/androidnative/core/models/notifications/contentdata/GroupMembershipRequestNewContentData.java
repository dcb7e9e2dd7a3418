package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.google.gson.annotations.SerializedName;

/**
 * Stores the content_data of a new group membership request: who asked to join which group.
 */
public class GroupMembershipRequestNewContentData {

    public Membership author;

    @SerializedName("associated_group")
    public Group associatedGroup;

    /**
     * The small avatar of the member who asked to join.
     */
    public String getSmallAvatar() {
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

    public String getAssociatedGroupName() {
        if (associatedGroup != null) {
            return associatedGroup.displayName;
        }
        return null;
    }
}
