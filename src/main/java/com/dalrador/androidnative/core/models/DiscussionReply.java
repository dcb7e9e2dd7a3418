/*
 * Holds one reply in a forum discussion, as parsed from JSON: its text, media, author, timestamps,
 * votes, the text being replied to, and flags for closed and removed. Two helpers read the current
 * member's votes from the nested vote data without risk of a null dereference. The parent
 * discussion is attached afterwards through setDiscussion, and is kept out of the JSON mapping.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

public class DiscussionReply implements ContentOptionsContent {

    public class ReplyTo {
        public String text = "";
    }

    /**
     * Inside this class it hides the shared models.Datetime, so the datetime field carries only
     * created and updated.
     */
    public class Datetime {
        public UtcDatetime created = null;
        public UtcDatetime updated = null;
    }

    public PostMedia media[];

    /**
     * Starts at 0 and "" so that a reply built without JSON has no null id or text.
     */
    public Integer id = 0;

    public String text = "";

    public Membership author = null;

    public Datetime datetime = null;

    public ForumVotes votes = null;

    @SerializedName("reply_to")
    public ReplyTo replyTo = null;

    @SerializedName("is_closed")
    public Boolean isClosed = false;

    @SerializedName("is_removed")
    public Boolean isRemoved = false;

    private boolean isPerformingContentOptionsAction = false;

    /**
     * Being transient keeps it out of Gson's mapping; it is null until setDiscussion is called.
     */
    private transient ForumDiscussion discussion;

    /**
     * Starts with an empty ForumVotes, so a reply parsed without a votes key still has a votes
     * object.
     */
    public DiscussionReply() {
        votes = new ForumVotes();
    }

    public boolean getMembershipUpvoted() {
        // Walks votes, upvotes and membershipUpvoted in turn; a null at any step gives false.
        return (this.votes != null
                && this.votes.upvotes != null
                && this.votes.upvotes.membershipUpvoted != null
        ) ? this.votes.upvotes.membershipUpvoted : false;
    }

    public boolean getMembershipDownvoted() {
        // Mirrors getMembershipUpvoted for the downvote side: a missing link in the chain gives
        // false.
        return (this.votes != null
                && this.votes.downvotes != null
                && this.votes.downvotes.membershipDownvoted != null
        ) ? this.votes.downvotes.membershipDownvoted : false;
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return this.isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        this.isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    public ForumDiscussion getDiscussion() {
        return this.discussion;
    }

    public void setDiscussion(ForumDiscussion discussion) {
        this.discussion = discussion;
    }
}
