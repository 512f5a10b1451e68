/*
 * Holds the playback settings: play mode, network policy, progress unit, speed and whether to
 * advance automatically. The no-argument constructor gives every field a default, and the setters
 * return the same object so calls can be chained. Equality compares speed with a small tolerance.
 * The Parcel form stores the enums by ordinal, so it reads back correctly only while the enum
 * declaration order stays the same.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Class defining all settings for play service.
 */
public class Configuration implements Serializable, Parcelable {

    private PlayMode playMode;
    private NetworkPolicy networkPolicy;
    private ProgressUnit progressUnit;
    private float speed;
    private boolean autoNext;

    /**
     * Defaults are PlayMode(0), which the one-argument PlayMode constructor marks as reversed,
     * Wi-Fi only, seconds, speed 1.0 and no auto-advance.
     */
    public Configuration() {
        setPlayMode(new PlayMode(0));
        setNetworkPolicy(NetworkPolicy.WIFI_ONLY);
        setProgressUnit(ProgressUnit.SECOND);
        setSpeed(1.0f);
        setAutoNext(false);
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public float getSpeed() {
        return speed;
    }

    public ProgressUnit getProgressUnit() {
        return progressUnit;
    }

    /**
     * Speeds count as equal when they differ by less than 0.001, so 1.0 and 1.0005 match while 1.0
     * and 1.25 do not; a null argument never matches.
     */
    public boolean isSpeedEqual(Configuration other) {
        if(other == null) {
            return false;
        }
        if(Math.abs(speed - other.speed) < 0.001f) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the network policy by its numeric value, plus the auto-next flag, the play mode
        // and the speed; the progress unit is not part of equality.
        if (obj != null && obj instanceof Configuration) {
            Configuration copy = (Configuration) obj;
            if (networkPolicy.getValue() == copy.networkPolicy.getValue()
                    && autoNext == copy.autoNext && playMode.equals(copy.playMode)
                    && isSpeedEqual(copy)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null policy is ignored and the current one is kept; setPlayMode treats null the same way.
     */
    public Configuration setNetworkPolicy(NetworkPolicy networkPolicy) {
        if (networkPolicy != null) {
            this.networkPolicy = networkPolicy;
        }
        return this;
    }

    public Configuration setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
        return this;
    }

    public Configuration setPlayMode(PlayMode playMode) {
        if (playMode != null) {
            this.playMode = playMode;
        }
        return this;
    }

    public Configuration setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    /**
     * Unlike the policy and play-mode setters, this one stores null; writeToParcel writes a null
     * unit as -1.
     */
    public Configuration setProgressUnit(ProgressUnit progressUnit) {
        this.progressUnit = progressUnit;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order and the Parcel constructor reads them back in the same
        // order; changing one side alone misreads every later field.
        dest.writeParcelable(this.playMode, flags);
        dest.writeInt(this.networkPolicy == null ? -1 : this.networkPolicy.ordinal());
        dest.writeInt(this.progressUnit != null ? this.progressUnit.ordinal() : -1);
        dest.writeFloat(this.speed);
        dest.writeInt(this.autoNext ? 1 : 0);
    }

    protected Configuration(Parcel in) {
        this.playMode = in.readParcelable(PlayMode.class.getClassLoader());
        int tmpNetworkPolicy = in.readInt();
        // A -1 restores null directly, without going through the null-ignoring setter; any other
        // number indexes values(), so an ordinal beyond the current enum throws.
        this.networkPolicy = tmpNetworkPolicy == -1 ? null : NetworkPolicy.values()[tmpNetworkPolicy];
        int tmpProgressUnit = in.readInt();
        this.progressUnit = tmpProgressUnit == -1 ? null : ProgressUnit.values()[tmpProgressUnit];
        this.speed = in.readFloat();
        this.autoNext = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Configuration> CREATOR =
            new Parcelable.Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel source) {
            return new Configuration(source);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };
}
