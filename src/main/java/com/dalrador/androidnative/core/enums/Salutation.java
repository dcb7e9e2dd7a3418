package com.dalrador.androidnative.core.enums;

import android.content.Context;

import com.dalrador.androidnative.core.R;

/**
 * Each constant has the key the server sends and stores, and a readable label shown in the form.
 * The form writes the label into its field and maps it back with getSalutationFromString.
 */
public enum Salutation {
    MR("mr", R.string.salutation_mr),
    MRS("mrs", R.string.salutation_mrs),
    MS("ms", R.string.salutation_ms),
    MISS("miss", R.string.salutation_miss),
    DR("dr", R.string.salutation_dr);

    private final String mKey;
    private final int mLabelResId;

    Salutation(String key, int labelResId) {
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
    public static Salutation fromString(String key) {
        for (Salutation myEnum : Salutation.values()) {
            if (myEnum.toString().equals(key)) {
                return myEnum;
            }
        }
        return null;
    }

    /**
     * The readable label of the value, or an empty string for null.
     */
    public static String getReadableSalutation(Context context, Salutation salutation) {
        return salutation != null ? context.getString(salutation.mLabelResId) : "";
    }

    /**
     * The readable labels of all values, in declaration order.
     */
    public static String[] getReadableSalutationList(Context context) {
        Salutation[] values = Salutation.values();
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = context.getString(values[i].mLabelResId);
        }
        return labels;
    }

    /**
     * Maps a readable label back to its value. An unknown or empty label gives null.
     */
    public static Salutation getSalutationFromString(Context context, String label) {
        for (Salutation myEnum : Salutation.values()) {
            if (context.getString(myEnum.mLabelResId).equals(label)) {
                return myEnum;
            }
        }
        return null;
    }
}
