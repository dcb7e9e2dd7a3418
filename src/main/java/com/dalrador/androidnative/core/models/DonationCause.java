package com.dalrador.androidnative.core.models;

/**
 * A cause that store donation listings collect for.
 */
public class DonationCause {
    public int id;

    public String title;

    public String description;
}
