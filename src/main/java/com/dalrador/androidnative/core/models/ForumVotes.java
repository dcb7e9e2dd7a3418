package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Up and down votes of a forum reply. The flags are boxed, so a missing value stays null.
 */
public class ForumVotes {
    public Upvotes upvotes;

    public Downvotes downvotes;

    public class Upvotes {
        @SerializedName("membership_upvoted")
        public Boolean membershipUpvoted;
    }

    public class Downvotes {
        @SerializedName("membership_downvoted")
        public Boolean membershipDownvoted;
    }
}
