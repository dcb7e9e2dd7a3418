/*
 * Gson model for an account-information response. Its data object carries profile text, a
 * formal-name flag, and interest and tag lists, with snake_case JSON keys renamed through
 * @SerializedName.
 */
package com.dalrador.androidnative.base.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInformationResponse {

    public Data data;

    public class Data {
        public String info;
        /**
         * Read from display_username but exposed as username, so code reading this model must use
         * the Java name.
         */
        @SerializedName("display_username")
        public String username;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("middle_name")
        public String middleName;
        /**
         * Unlike the other profile fields this is a primitive boolean, so a missing key leaves it
         * false rather than null.
         */
        @SerializedName("display_formal_name")
        public boolean displayFormalName;
        public String salutation;
        public String title;
        @SerializedName("organization_name")
        public String organizationName;
        public String address;
        public String city;
        public String state;
        public String zip;
        public String gender;
        public String birthday;
        @SerializedName("displayed_email_address")
        public String displayedEmailAddress;
        @SerializedName("phone_number")
        public String phoneNumber;
        @SerializedName("phone_number_ext")
        public String phoneNumberExt;
        /**
         * Both lists stay null, not empty, when the key is absent.
         */
        public List<String> interests;
        public List<String> tags;
        public String url;
    }

}
