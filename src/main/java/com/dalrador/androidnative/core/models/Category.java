package com.dalrador.androidnative.core.models;

/**
 * A store category, used to filter store items.
 */
public class Category {
    public int id;

    public String name;
}
