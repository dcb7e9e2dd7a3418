/*
 * Poll content model, filled from JSON by Gson using the SerializedName keys, and offered to
 * callers through the featured, feed, content options and post media interfaces. The interface
 * methods return fields directly. isPerformingContentOptionsAction is a plain flag that callers
 * read and set through the content options methods.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.FeedContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Poll implements com.dalrador.androidnative.core.interfaces.FeaturedContent, FeedContent,
        ContentOptionsContent, PostMedia {
    public int id;

    public long timestamp;
    public Group group;
    public Membership author;
    public Datetime datetime;

    /**
     * Inner class holding only the poll's total vote count. Each choice keeps its own tally in
     * PollChoice.Votes.
     */
    public class Votes {
        public int count;
    }

    public String question;
    public List<PollChoice> choices;
    @SerializedName("parentId")
    public int parentId;

    @SerializedName("posted_by_community")
    public boolean postedByCommunity;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("featured_content")
    public FeaturedContent featuredContent;

    @SerializedName("membership_voted")
    public boolean membershipVoted;

    public Votes votes;

    /**
     * Defaults to false for a new instance and changes only through
     * setPerformingContentOptionsAction.
     */
    public boolean isPerformingContentOptionsAction = false;

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getMediaType() {
        // Returns contentType, the same value as getContentType. Poll has no separate media type
        // field.
        return contentType;
    }

    @Override
    public FeaturedContent getFeaturedContent() {
        return featuredContent;
    }
}
