package com.dalrador.androidnative.base.models.responses;

import java.util.List;

/**
 * A refused sign-in: each error has a machine code (such as "invalid_credentials") and a detail
 * text to show.
 */
public class LoginErrorResponse {

    public List<Error> errors;

    public class Error {
        public String code;
        public String detail;
    }

}
