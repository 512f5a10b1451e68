/*
 * An immutable picture of the player at one moment: media, player state, index, repeat count,
 * volume, timer, play mode and barrier. Builder collects the values; any left unset stay null or
 * 0, and build copies them into final public fields. The same eight values travel through a parcel
 * in a fixed order, and each reference field may be null.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;

import java.io.Serializable;

public class Snapshot implements Parcelable, Serializable {
    public final Media media;
    public final PlayerState playerState;
    public final int index;
    public final int repeatCount;
    public final int volume;
    public final Timer timer;
    public final PlayMode playMode;
    public final Barrier barrier;

    public static Builder builder() {
        return new Builder();
    }

    protected Snapshot(Parcel in) {
        // Reads in the same order writeToParcel writes; moving one line on either side shifts
        // every later field.
        media = in.readParcelable(Media.class.getClassLoader());
        playerState = in.readParcelable(PlayerState.class.getClassLoader());
        index = in.readInt();
        repeatCount = in.readInt();
        volume = in.readInt();
        timer = in.readParcelable(Timer.class.getClassLoader());
        playMode = in.readParcelable(PlayMode.class.getClassLoader());
        barrier = in.readParcelable(Barrier.class.getClassLoader());

    }

    public static final Creator<Snapshot> CREATOR = new Creator<Snapshot>() {
        @Override
        public Snapshot createFromParcel(Parcel in) {
            return new Snapshot(in);
        }

        @Override
        public Snapshot[] newArray(int size) {
            return new Snapshot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records null as a marker, so a null media, state, timer, play mode or
        // barrier comes back as null.
        dest.writeParcelable(media, flags);
        dest.writeParcelable(playerState, flags);
        dest.writeInt(index);
        dest.writeInt(repeatCount);
        dest.writeInt(volume);
        dest.writeParcelable(timer, flags);
        dest.writeParcelable(playMode, flags);
        dest.writeParcelable(barrier, flags);
    }


    /**
     * No checks are made here, so a Snapshot built from a fresh builder has null references and
     * zero numbers.
     */
    private Snapshot(Builder builder) {
        media = builder.media;
        playerState = builder.playerState;
        index = builder.index;
        repeatCount = builder.repeatCount;
        volume = builder.volume;
        timer = builder.timer;
        playMode = builder.playMode;
        barrier = builder.barrier;
    }

    /**
     * Setters return the builder for chaining. The builder can be reused, and each build takes the
     * values current at that call.
     */
    public final static class Builder {
        private Media media;
        private PlayerState playerState;
        private int index;
        private int repeatCount;
        private int volume;
        private Timer timer;
        private PlayMode playMode;
        private Barrier barrier;



        public Snapshot build() {
            return new Snapshot(this);
        }

        public Builder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        /**
         * Only the reference is stored, so the snapshot and the caller share the same Media.
         */
        public Builder setMedia(Media media) {
            this.media = media;

            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setBarrier(Barrier barrier) {
            this.barrier = barrier;
            return this;
        }

        public Builder setPlayMode(PlayMode playMode) {
            this.playMode = playMode;
            return this;
        }

        public Builder setVolume(int volume) {
            this.volume = volume;
            return this;
        }

        public Builder setPlayerState(PlayerState playerState) {
            this.playerState = playerState;
            return this;
        }


        public Builder setTimer(Timer timer) {
            this.timer = timer;
            return this;
        }

        private Builder() {
        }
    }
}
