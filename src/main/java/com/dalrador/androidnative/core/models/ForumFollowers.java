/*
 * Follow state of a forum; a missing membership_follows field reads as false.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class ForumFollowers {
    @SerializedName("membership_follows")
    public boolean membershipFollows;
}
