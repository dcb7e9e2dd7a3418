package com.dalrador.androidnative.core.models;

/**
 * Avatar image URLs in the sizes the server sends.
 */
public class Avatar {
    public String small;

    public String large;

    public String original;
}
