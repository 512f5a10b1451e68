/*
 * Describes one playable channel as a pair of strings: its name and its data source. It can cross
 * Binder as a Parcelable and can be stored through Java serialization. The Parcel form is the two
 * strings written in order and read back by the protected constructor through CREATOR. equals and
 * hashCode both use the two fields and allow nulls, so two channels with null names and the same
 * source are equal.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One playable channel of a media: its type name (for example "local") and the data source the
 * player is given for it.
 */
public class Channel implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps stored channels readable as long as the two fields keep their
     * names and types.
     */
    private static final long serialVersionUID = 1L;

    public final String name;
    public final String dataSource;

    public Channel(String name, String dataSource) {
        this.name = name;
        this.dataSource = dataSource;
    }

    public String getName() {
        return name;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) return false;
        Channel channel = (Channel) o;
        if (name != null ? !name.equals(channel.name) : channel.name != null) return false;
        return dataSource != null ? dataSource.equals(channel.dataSource) : channel.dataSource == null;
    }

    @Override
    public int hashCode() {
        // Nulls hash as 0, so a channel with both fields null hashes to 0. Otherwise the result is
        // 31 * name hash + source hash, which keeps hashing consistent with equals.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (dataSource != null ? dataSource.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", dataSource='" + dataSource + '\'' +
                '}';
    }

    /**
     * Reads name, then dataSource, in the order writeToParcel writes them.
     */
    protected Channel(Parcel in) {
        name = in.readString();
        dataSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(dataSource);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name when it unparcels a Channel; newArray serves
     * typed array reads.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
