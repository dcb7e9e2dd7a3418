package com.dalrador.androidnative.base.enums;

/**
 * The fields of the account information form. toString() gives the parameter name the update
 * request sends for the field.
 */
public enum AccountInformationField {
    USERNAME("username"),
    FIRST_NAME("first_name"),
    MIDDLE_NAME("middle_name"),
    LAST_NAME("last_name"),
    SALUTATION("salutation"),
    MEMBER_TITLE("title"),
    BIRTHDAY("birthday"),
    ADDRESS("address"),
    CITY("city"),
    STATE("state"),
    ZIP("zip"),
    URL("url"),
    GENDER("gender"),
    DISPLAYED_EMAIL_ADDRESS("displayed_email_address"),
    PHONE_NUMBER("phone_number"),
    PHONE_NUMBER_EXT("phone_number_ext"),
    INFO("info"),
    ORGANIZATION_NAME("organization_name"),
    DISPLAY_FORMAL_NAME("display_formal_name"),
    TAGS("tags");

    private final String mKey;

    AccountInformationField(String key) {
        mKey = key;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
