package com.dalrador.androidnative.core.models;

/**
 * Sponsored campaign attached to an announcement.
 */
public class Campaign {
    public Membership sponsor;

    public String text;

    public String url;
}
