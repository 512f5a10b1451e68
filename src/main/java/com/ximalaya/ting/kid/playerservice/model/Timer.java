/*
 * A timer with a type, a fixed value and a current reading. An update creates a new Timer from an
 * old one with a new current. Equality ignores current, so successive readings of one timer
 * compare equal.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Timer implements Parcelable {

    private int type;

    private int value;

    private int current;

    public Timer(int type, int value) {
        this.type = type;
        this.value = value;
        // A new timer starts with current equal to value; for example, new Timer(1, 600) has
        // current 600.
        this.current = value;
    }

    public int getCurrent() {
        return current;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Timer)) {
            return false;
        }
        Timer t = (Timer) obj;
        // current is left out, so new Timer(t, 599).equals(t) holds for any Timer t.
        return type == t.type
                && value == t.value;
    }

    @Override
    public String toString() {
        return "Timer{" +
                "type=" + type +
                ", value=" + value +
                ", current=" + current +
                '}';
    }

    public Timer(Timer timer, int current) {
        this.type = timer.type;
        this.value = timer.value;
        this.current = current;
    }

    /**
     * The field order matches writeToParcel and the Timer read in ITimerListener's stub.
     */
    protected Timer(Parcel in) {
        type = in.readInt();
        value = in.readInt();
        current = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(value);
        dest.writeInt(current);
    }

    public static final Creator<Timer> CREATOR = new Creator<Timer>() {
        @Override
        public Timer createFromParcel(Parcel in) {
            return new Timer(in);
        }

        @Override
        public Timer[] newArray(int size) {
            return new Timer[size];
        }
    };
}
