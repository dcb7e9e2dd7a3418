package com.dalrador.androidnative.core.enums;

/**
 * Which membership list MembershipListActivity shows.
 */
public enum MembershipActivityTypes {
    ATTENDEES,
    FOLLOWERS,
    FOLLOWING
}
