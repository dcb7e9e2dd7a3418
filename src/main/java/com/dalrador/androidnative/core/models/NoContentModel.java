package com.dalrador.androidnative.core.models;

/**
 * Placeholder list item shown by a NoContentView. image is a drawable resource id; 0 means no
 * image.
 */
public class NoContentModel {
    public String title;

    public String message;

    public String buttonText;

    public int image;
}
