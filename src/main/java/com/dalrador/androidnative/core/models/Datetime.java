/*
 * Groups the timestamps attached to a model (created, start, end and last online), each one a
 * UtcDatetime. It can be parsed from JSON or moved between Android components as a Parcelable. The
 * Parcel constructor reads the four values in the same order that writeToParcel writes them. The
 * getters give the formatted UTC strings for start and end, or null.
 */
package com.dalrador.androidnative.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Datetime implements Parcelable {
    public UtcDatetime created;

    /**
     * Gson accepts "start", "start_date" or "start_time" for this field, so one class serves
     * responses that name the start differently.
     */
    @SerializedName(value = "start", alternate = {"start_date", "start_time"})
    public UtcDatetime start;

    @SerializedName(value = "end", alternate = {"end_date", "end_time"})
    public UtcDatetime end;

    @SerializedName("last_online")
    public UtcDatetime lastOnline;

    /**
     * Reads in the same order that writeToParcel writes: created, start, end, lastOnline. Changing
     * the order on one side only would put values into the wrong fields.
     */
    protected Datetime(Parcel in) {
        created = in.readParcelable(UtcDatetime.class.getClassLoader());
        start = in.readParcelable(UtcDatetime.class.getClassLoader());
        end = in.readParcelable(UtcDatetime.class.getClassLoader());
        lastOnline = in.readParcelable(UtcDatetime.class.getClassLoader());
    }

    public String getStartDatetime() {
        // Gives the same result as getFormattedUtcStartString: the formatted start, or null when
        // it is missing or empty.
        return this.start != null && this.start.utcFormatted != null && !this.start.utcFormatted.isEmpty() ? this.start.utcFormatted : null;
    }

    public String getFormattedUtcStartString() {
        if (this.start != null && this.start.utcFormatted != null && !this.start.utcFormatted.isEmpty()) {
            return this.start.utcFormatted;
        } else {
            return null;
        }
    }

    public String getFormattedUtcEndString() {
        if (this.end != null && this.end.utcFormatted != null && !this.end.utcFormatted.isEmpty()) {
            return this.end.utcFormatted;
        } else {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value may be null; writeParcelable and readParcelable carry a null through the
        // Parcel.
        dest.writeParcelable(created, flags);
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
        dest.writeParcelable(lastOnline, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Datetime> CREATOR = new Creator<Datetime>() {
        @Override
        public Datetime createFromParcel(Parcel in) {
            return new Datetime(in);
        }

        @Override
        public Datetime[] newArray(int size) {
            return new Datetime[size];
        }
    };
}
