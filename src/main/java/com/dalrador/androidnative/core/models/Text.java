package com.dalrador.androidnative.core.models;

/**
 * Text block of a piece of content; plain is the text without markup.
 */
public class Text {
    public String plain;
}
