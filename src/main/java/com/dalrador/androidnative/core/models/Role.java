package com.dalrador.androidnative.core.models;

/**
 * A community role. No field of it is read yet.
 */
public class Role {
}
