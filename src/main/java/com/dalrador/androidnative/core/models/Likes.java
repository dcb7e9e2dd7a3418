package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Like count of a piece of content, whether the current membership likes it, and the first
 * memberships that liked it.
 */
public class Likes {
    /**
     * Boxed, so a missing count stays null.
     */
    public Integer count;

    @SerializedName("membership_likes")
    public boolean membershipLikes;

    public Membership[] memberships;
}
