/*
 * Holds an announcement from a group or the community: its text, its media array and the link to a
 * campaign. It also carries two flags for the UI, one for expanded text and one for a pending
 * options action. The author getters fall back from the group to the community values kept by
 * Dalrador, and the media getters read the array with a range check instead of throwing on a short
 * array.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.ExpandableText;
import com.dalrador.androidnative.core.interfaces.PostMedia;

public class Announcement implements ExpandableText, ContentOptionsContent {
    public int id;

    public Group group;

    public Text text;

    public PostMedia[] media;

    public long timestamp;

    public Campaign campaign;

    public String url;

    public String title;

    private boolean isExpanded;

    private boolean isPerformingContentOptionsAction = false;

    /**
     * Prefers the group's small avatar. The community avatar is used only when Dalrador also
     * reports a current membership, and the result is null otherwise.
     */
    public String getSmallAuthorAvatar() {
        if (group != null && group.getSmallAvatar() != null) {
            return group.getSmallAvatar();
        } else if (Dalrador.getMembership() != null && Dalrador.getCommunityAvatar() != null) {
            return Dalrador.getCommunityAvatar();
        } else {
            return null;
        }
    }

    public String getAuthorDisplayName() {
        // A missing group or an empty group name falls back to the community display name.
        if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        } else {
            return Dalrador.getCommunityDisplayName();
        }
    }

    public boolean hasMedia() {
        // Looks only at the first slot: a non-empty array whose element 0 is null counts as having
        // no media.
        return media != null && media.length > 0 && media[0] != null;
    }

    public PostMedia getMedia(int index) {
        // Expects a non-negative index. An index at or past the end gives null instead of
        // throwing; for example, with two items getMedia(2) returns null. A null slot inside the
        // range is returned as is.
        if (media != null && media.length >= index + 1) {
            return media[index];
        } else {
            return null;
        }
    }

    public PostMedia getMedia() {
        // Shorthand for the first item, with the same null result for a missing or empty array.
        return this.getMedia(0);
    }

    @Override
    public boolean isExpanded() {
        // This state lives only on this object, starts false and is changed through setIsExpanded.
        return isExpanded;
    }

    @Override
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }
}
