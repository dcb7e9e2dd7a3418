/*
 * Gson model for an account-information error body. A top-level errors object holds one list of
 * message strings per profile field. Where the JSON key differs from the Java name,
 * @SerializedName maps the snake_case key.
 */
package com.dalrador.androidnative.base.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInformationErrorResponse {

    public Errors errors;

    public class Errors {
        /**
         * Un-annotated fields map to JSON keys of the same name. Gson leaves any field whose key
         * is absent from the response as null, not as an empty list, so check for null before
         * reading.
         */
        public List<String> info;
        /**
         * This annotation matches the field name, so it changes nothing about the mapping.
         */
        @SerializedName("name")
        public List<String> name;
        @SerializedName("first_name")
        public List<String> firstName;
        @SerializedName("middle_name")
        public List<String> middleName;
        @SerializedName("last_name")
        public List<String> lastName;
        @SerializedName("display_formal_name")
        public List<String> displayFormalName;
        public List<String> salutation;
        public List<String> title;
        public List<String> address;
        public List<String> city;
        public List<String> state;
        public List<String> zip;
        @SerializedName("phone_number")
        public List<String> phoneNumber;
        @SerializedName("phone_number_ext")
        public List<String> phoneNumberExt;
        @SerializedName("displayed_email_address")
        public List<String> displayedEmailAddress;
        public List<String> birthday;
        public List<String> gender;
        public List<String> url;
    }

}
