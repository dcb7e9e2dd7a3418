/*
 * A walkthrough's id and whether it is done; a missing is_completed reads as false.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class Walkthrough {
    public int id;

    @SerializedName("is_completed")
    public boolean isCompleted;
}
