/*
 * A plain set of ten module kinds, with no key strings or lookup helpers.
 */
package com.dalrador.androidnative.core.enums;

public enum ModuleTypes {
    MESSAGES,
    STREAMING,
    FORUMS,
    LOGIN,
    HOME,
    PROFILE,
    EVENT,
    CHECKOUT,
    STORE,
    DONATIONS
}
