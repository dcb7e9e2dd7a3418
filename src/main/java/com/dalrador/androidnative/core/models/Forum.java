/*
 * A Gson-mapped forum shown as suggested content. Whether the forum is followed is read from, and
 * written to, the nested followers object, and it defaults to false when that object is absent.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.google.gson.annotations.SerializedName;

public class Forum implements com.dalrador.androidnative.core.interfaces.SuggestedContent, ContentOptionsContent {
    /**
     * A nested Datetime holding created and updated times. Inside Forum it hides the same-package
     * Datetime that Event uses.
     */
    class Datetime {
        public UtcDatetime created;
        public UtcDatetime updated;
    }

    public class Discussions {
        public int count;
    }

    public int id;
    public String name, description;
    public Datetime datetime;
    public ForumFollowers followers;
    public Discussions discussions;
    /**
     * Declared as a boxed Boolean, so code that unboxes it must be ready for null even though it
     * starts out false.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName("is_archived")
    public Boolean isArchived = false;

    /*
     * Content Options
     */
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return this.isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        this.isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    /*
     * Suggested Content
     */
    @Override
    public String getSuggestedContentAvatar() {
        return null;
    }

    @Override
    public String getSuggestedContentTitle() {
        // Suggestions show the forum name and description and no avatar.
        return name;
    }

    @Override
    public String getSuggestedContentDescription() {
        return description;
    }

    @Override
    public boolean isFollowed() {
        if (followers != null) {
            return followers.membershipFollows;
        } else {
            return false;
        }
    }

    /**
     * Has no effect when followers is null, so isFollowed() keeps returning false afterwards.
     */
    public void setIsFollowed(boolean isFollowed) {
        if (followers != null) {
            followers.membershipFollows = isFollowed;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public SuggestedContent getSuggestedContent() {
        return new SuggestedContent(getId(), getSuggestedContentTitle(), getSuggestedContentDescription(),
                getSuggestedContentAvatar(), isFollowed());
    }
}
