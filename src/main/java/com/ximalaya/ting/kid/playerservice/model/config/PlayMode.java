/*
 * Immutable pair of a mode number and a reversed flag that compares by both values and can be
 * stored through Serializable or an Android Parcel. Changing the direction produces a new instance
 * and leaves this one as it was.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlayMode implements Parcelable, Serializable {

    private final int mode;
    private final boolean reversed;

    /**
     * The one-argument form defaults reversed to true, so new PlayMode(0) equals new PlayMode(0,
     * true).
     */
    public PlayMode(int mode) {
        this(mode, true);
    }

    public PlayMode(int mode, boolean reversed) {
        this.mode = mode;
        this.reversed = reversed;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns a copy with only the reversed flag flipped; the original keeps its values.
     */
    public PlayMode toggleReversed() {
        return new PlayMode(mode, !reversed);
    }

    public boolean isReversed() {
        return reversed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof PlayMode) {
            PlayMode next = (PlayMode) obj;
            return mode == next.mode && reversed == next.reversed;
        }
        return false;
    }

    @Override
    public String toString() {
        return "PlayMode{"
                + "mode=" + mode
                + ", isReversed=" + reversed
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte after the int; the Parcel constructor reads them in the
        // same order and treats any nonzero byte as true.
        dest.writeInt(this.mode);
        dest.writeByte(this.reversed ? (byte) 1 : (byte) 0);
    }

    public PlayMode(Parcel in) {
        this.mode = in.readInt();
        this.reversed = in.readByte() != 0;
    }

    public static final Creator<PlayMode> CREATOR = new Creator<PlayMode>() {
        @Override
        public PlayMode createFromParcel(Parcel source) {
            return new PlayMode(source);
        }

        @Override
        public PlayMode[] newArray(int size) {
            return new PlayMode[size];
        }
    };

}
