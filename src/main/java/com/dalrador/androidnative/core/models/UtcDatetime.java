package com.dalrador.androidnative.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A point in time as the server sends it: the raw UTC value and its formatted string. Parcelable,
 * because Datetime writes it into a Parcel.
 */
public class UtcDatetime implements Parcelable {
    public String utc;

    @SerializedName("utc_formatted")
    public String utcFormatted;

    /**
     * Reads the fields in the order writeToParcel writes them: utc, then utcFormatted.
     */
    protected UtcDatetime(Parcel in) {
        utc = in.readString();
        utcFormatted = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(utc);
        dest.writeString(utcFormatted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UtcDatetime> CREATOR = new Creator<UtcDatetime>() {
        @Override
        public UtcDatetime createFromParcel(Parcel in) {
            return new UtcDatetime(in);
        }

        @Override
        public UtcDatetime[] newArray(int size) {
            return new UtcDatetime[size];
        }
    };
}
