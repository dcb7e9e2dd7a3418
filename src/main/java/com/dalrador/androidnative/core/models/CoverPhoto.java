/*
 * Cover photo read from JSON, holding its image as one string.
 */
package com.dalrador.androidnative.core.models;

public class CoverPhoto {
    public Image image;

    public class Image {
        public String universal;
    }
}
