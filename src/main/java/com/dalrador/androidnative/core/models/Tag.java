package com.dalrador.androidnative.core.models;

/**
 * A hashtag. text is the tag without the leading '#'.
 */
public class Tag {
    public String text;
}
