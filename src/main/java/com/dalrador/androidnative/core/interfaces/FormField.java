package com.dalrador.androidnative.core.interfaces;

/**
 * A form field with a header, a value and an error.
 */
public interface FormField {
    String getHeader();
    void setHeader(String header);
    String getError();
    void setError(String error);
    String getValue();
    void setValue(String value);
}
