package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the next media is picked: HEAD resets the camera to its first item, FORWARD and BACKWARD
 * move the focus one step by the user's command, NEXT moves on as the play mode says (for
 * example after a completion). Crosses the binder by its name.
 */
public enum SchedulingType implements Parcelable {
    HEAD,
    FORWARD,
    BACKWARD,
    NEXT;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SchedulingType> CREATOR = new Creator<SchedulingType>() {
        @Override
        public SchedulingType createFromParcel(Parcel in) {
            return SchedulingType.valueOf(in.readString());
        }

        @Override
        public SchedulingType[] newArray(int size) {
            return new SchedulingType[size];
        }
    };
}
