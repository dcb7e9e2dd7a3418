/*
 * Holds a name and a code string; no behavior.
 */
package com.dalrador.androidnative.core.models;

public class SelectorItem {
    public String name;
    public String code;
}
