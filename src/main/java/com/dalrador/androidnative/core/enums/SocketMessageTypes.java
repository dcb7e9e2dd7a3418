/*
 * Names socket message kinds by their type strings "message", "alert" and "terminate". toString
 * returns that string and fromString maps it back.
 */
package com.dalrador.androidnative.core.enums;

public enum SocketMessageTypes {
    CHAT_MESSAGE("message"),
    ALERT("alert"),
    TERMINATE("terminate");

    private final String mTypeString;

    SocketMessageTypes(String type) {
        this.mTypeString = type;
    }

    public String toString() {
        return this.mTypeString;
    }

    /**
     * Matching is exact and case-sensitive, so "Alert", null or any other string returns null.
     */
    public static SocketMessageTypes fromString(String type) {
        for (SocketMessageTypes myEnum : SocketMessageTypes.values()) {
            if (myEnum.toString().equals(type)) {
                return myEnum;
            }
        }
        return null;
    }
}
