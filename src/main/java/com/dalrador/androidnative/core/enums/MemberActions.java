package com.dalrador.androidnative.core.enums;

/**
 * Actions offered on the member rows of MemberActionRowFragment. toString() and fromString()
 * round-trip the key through the fragment's arguments.
 */
public enum MemberActions {
    GROUP_INVITE("group_invite"),
    EVENT_INVITE("event_invite"),
    PAGE_ADMIN_PROMOTION("page_admin_promotion");

    private final String mKey;

    MemberActions(String key) {
        this.mKey = key;
    }

    public String toString() {
        return this.mKey;
    }

    /**
     * Exact, case-sensitive match on the key. An unknown or null key gives null.
     */
    public static MemberActions fromString(String key) {
        for (MemberActions myEnum : MemberActions.values()) {
            if (myEnum.toString().equals(key)) {
                return myEnum;
            }
        }
        return null;
    }
}
