package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.Group;
import com.google.gson.annotations.SerializedName;

/**
 * Stores the content_data of an approved group membership request: the group joined.
 */
public class GroupMembershipRequestApprovedContentData {

    @SerializedName("associated_group")
    public Group associatedGroup;

    /**
     * The group's small avatar.
     */
    public String getSmallAvatar() {
        if (associatedGroup != null) {
            return associatedGroup.getSmallAvatar();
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
