/*
 * Binds each login alert to a lowercase key. toString returns the key and fromString maps it back,
 * so ACCEPT_TERMS_OF_SERVICE round-trips through "terms".
 */
package com.dalrador.androidnative.core.enums;

public enum LoginAlerts {
    UPGRADE_MANDATORY("upgrade_mandatory"),
    UPGRADE_OPTIONAL("upgrade_optional"),
    EMAIL("email"),
    PASSWORD("password"),
    ACCEPT_TERMS_OF_SERVICE("terms");

    private final String mFieldKey;

    LoginAlerts(String key) {
        this.mFieldKey = key;
    }

    public String toString() {
        return this.mFieldKey;
    }

    /**
     * Returns null for a null or unmatched key, for example "Terms".
     */
    public static LoginAlerts fromString(String key) {
        for (LoginAlerts myEnum : LoginAlerts.values()) {
            if (myEnum.toString().equals(key)) {
                return myEnum;
            }
        }
        return null;
    }
}
