package com.dalrador.androidnative.core.models;

/**
 * A category a group can be filed under.
 */
public class GroupCategory {
    public int id;

    public String name;
}
