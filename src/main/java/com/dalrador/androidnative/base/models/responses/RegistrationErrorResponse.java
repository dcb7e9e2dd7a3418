/*
 * Gson model for registration errors. Each form field maps to a list of code and message pairs,
 * snake_case keys such as first_name are renamed, and the __all__ key is read into all.
 */
package com.dalrador.androidnative.base.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegistrationErrorResponse {

    @SerializedName("errors")
    public Errors errors;

    public class Errors {
        @SerializedName("first_name")
        public List<FieldError> firstName;
        @SerializedName("last_name")
        public List<FieldError> lastName;
        @SerializedName("display_username")
        public List<FieldError> displayUsername;
        public List<FieldError> birthday;
        public List<FieldError> email;
        public List<FieldError> password1;
        public List<FieldError> password2;
        public List<FieldError> terms;
        @SerializedName("__all__")
        public List<FieldError> all;
    }

    /**
     * Each entry pairs a code string with a message string, and either may be null if its key is
     * missing.
     */
    public class FieldError {
        public String code;
        public String message;
    }

}
