/*
 * Holds the playable Channels of one media, keyed by channel type, with at most one Channel per
 * type. Builder.addChannel creates each Channel from a type and a URL, and build wraps the
 * builder's map in a read-only view. A parcel round trip rebuilds a plain HashMap from the written
 * pairs.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.baseutils.Checks;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DataSources implements Parcelable {

    private final Map<String, Channel> channels;

    public static Builder builder() {
        return new Builder();
    }

    public Collection<Channel> getChannels() {
        // Values come back in HashMap order, not in the order the channels were added.
        return channels.values();
    }

    @Override
    public String toString() {
        return "DataSources{" +
                "type2Channel=" + channels +
                '}';
    }

    protected DataSources(Parcel in) {
        int mapSize = in.readInt();
        // The map is sized from the count written first; each entry is then read as a key string
        // and a Channel, mirroring writeToParcel.
        channels = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String type = in.readString();
            Channel channel = in.readParcelable(Channel.class.getClassLoader());
            channels.put(type, channel);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channels.size());
        for (Map.Entry<String, Channel> entry : channels.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Creator<DataSources> CREATOR = new Creator<DataSources>() {
        @Override
        public DataSources createFromParcel(Parcel in) {
            return new DataSources(in);
        }

        @Override
        public DataSources[] newArray(int size) {
            return new DataSources[size];
        }
    };

    private DataSources(Builder builder) {
        // The view is backed by the builder's map, not a copy, so channels added to the same
        // builder after build show up here too.
        channels = Collections.unmodifiableMap(builder.channels);
    }

    public final static class Builder {
        private Map<String, Channel> channels = new HashMap<>();

        public DataSources build() {
            Checks.checkNotNull(channels);
            return new DataSources(this);
        }

        public Builder addChannel(String channelType, String url) {
            Checks.checkNotEmpty(channelType, url);
            // A repeated type replaces the earlier entry: addChannel("a", u1).addChannel("a", u2)
            // leaves one channel, with u2.
            channels.put(channelType, new Channel(channelType, url));
            return this;
        }

        private Builder() {
        }
    }
}
