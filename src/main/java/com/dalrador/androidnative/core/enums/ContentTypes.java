package com.dalrador.androidnative.core.enums;

/**
 * Constant names are kept lowercase so that toString() is the raw content_type text.
 */
public enum ContentTypes {
    poll
}
