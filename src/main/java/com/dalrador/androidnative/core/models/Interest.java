package com.dalrador.androidnative.core.models;

/**
 * A selectable interest token. isSelected is the client-side selection state.
 */
public class Interest {
    public String name;

    public boolean isSelected;
}
