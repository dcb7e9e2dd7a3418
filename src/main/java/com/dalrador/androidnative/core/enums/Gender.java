package com.dalrador.androidnative.core.enums;

import android.content.Context;

import com.dalrador.androidnative.core.R;

/**
 * Each constant has the key the server sends and stores, and a readable label shown in the form.
 * The form writes the label into its field and maps it back with getGenderFromString.
 */
public enum Gender {
    MALE("male", R.string.gender_male),
    FEMALE("female", R.string.gender_female),
    OTHER("other", R.string.gender_other);

    private final String mKey;
    private final int mLabelResId;

    Gender(String key, int labelResId) {
        this.mKey = key;
        this.mLabelResId = labelResId;
    }

    /**
     * Returns the key, so the value is sent to the server in the form it was received.
     */
    public String toString() {
        return this.mKey;
    }

    /**
     * Exact, case-sensitive match on the key. An unknown or null key gives null.
     */
    public static Gender fromString(String key) {
        for (Gender myEnum : Gender.values()) {
            if (myEnum.toString().equals(key)) {
                return myEnum;
            }
        }
        return null;
    }

    /**
     * The readable label of the value, or an empty string for null.
     */
    public static String getReadableGender(Context context, Gender gender) {
        return gender != null ? context.getString(gender.mLabelResId) : "";
    }

    /**
     * The readable labels of all values, in declaration order.
     */
    public static String[] getReadableGenderList(Context context) {
        Gender[] values = Gender.values();
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = context.getString(values[i].mLabelResId);
        }
        return labels;
    }

    /**
     * Maps a readable label back to its value. An unknown or empty label gives null.
     */
    public static Gender getGenderFromString(Context context, String label) {
        for (Gender myEnum : Gender.values()) {
            if (context.getString(myEnum.mLabelResId).equals(label)) {
                return myEnum;
            }
        }
        return null;
    }
}
