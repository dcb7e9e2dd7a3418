/*
 * Maps each feature to the string key it is known by, which does not always match its constant
 * name: ANNOUNCEMENTS is "broadcasts", FORUMS is "topics" and STREAMS is "streaming". toString
 * returns that key, and fromString does the reverse lookup.
 */
package com.dalrador.androidnative.core.enums;

public enum FeatureTypes {
    ALBUMS("albums"),
    ANNOUNCEMENTS("broadcasts"),
    DONATIONS("donations"),
    CAUSES("causes"),
    DRIVE("drive"),
    FEED("feed"),
    HASHTAGS("hashtags"),
    NOTIFICATIONS("notifications"),
    PROFILE("profile"),
    BRAND_PROFILE("brand-profile"),
    CHECKINS("check-ins"),
    COMMUNITY_SWITCHER("community-switcher"),
    @Deprecated DISCOUNTS("discounts"),
    EVENTS("events"),
    FORUMS("topics"),
    GROUPS("groups"),
    LEADERBOARDS("leaderboards"),
    MESSAGES("messages"),
    PAGES("pages"),
    POLLS("polls"),
    STORE("store"),
    STREAMS("streaming"),
    TRENDS("trends"),
    POINTS("points");

    private final String mFeatureString;

    FeatureTypes(String feature) {
        this.mFeatureString = feature;
    }

    public String toString() {
        return this.mFeatureString;
    }

    /**
     * Scans every constant and compares keys exactly and case-sensitively, so "topics" gives
     * FORUMS while "forums" gives null. A null or unknown key also returns null rather than
     * throwing.
     */
    public static FeatureTypes fromString(String feature) {
        for (FeatureTypes myEnum : FeatureTypes.values()) {
            if (myEnum.toString().equals(feature)) {
                return myEnum;
            }
        }
        return null;
    }
}
