package com.dalrador.androidnative.core.models.responses;

import java.util.List;

/**
 * Error body of a failed email change: the messages for each rejected field.
 */
public class ChangeEmailErrorResponse {
    public Errors errors;

    public class Errors {
        public List<String> email;
    }
}
