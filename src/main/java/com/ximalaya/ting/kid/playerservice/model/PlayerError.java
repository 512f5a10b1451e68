/*
 * Pairs the PlayerState in effect with the Throwable that failed. It carries both through a
 * parcel, writing the state as a Parcelable and the throwable by Java serialization.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerError implements Parcelable {
    private PlayerState playerState;
    private Throwable throwable;

    public PlayerError(PlayerState playerState, Throwable throwable) {
        this.playerState = playerState;
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    protected PlayerError(Parcel in) {
        playerState = in.readParcelable(PlayerState.class.getClassLoader());
        throwable = (Throwable) in.readSerializable();
    }

    public static final Creator<PlayerError> CREATOR = new Creator<PlayerError>() {
        @Override
        public PlayerError createFromParcel(Parcel in) {
            return new PlayerError(in);
        }

        @Override
        public PlayerError[] newArray(int size) {
            return new PlayerError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(playerState, flags);
        // The position after the state is saved so that a failed write can be undone.
        int position = dest.dataPosition();
        try {
            dest.writeSerializable(throwable);
        } catch (Throwable error) {
            dest.setDataPosition(position);
            dest.writeSerializable(new Exception());
        }
    }
}
