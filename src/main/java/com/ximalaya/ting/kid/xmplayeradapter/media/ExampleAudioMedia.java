/*
 * Parcelable media item whose identity is an Id holding either a numeric id or a string key with a
 * label. The media class adds no fields of its own and hands parcelling to Media.
 */
package com.ximalaya.ting.kid.xmplayeradapter.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.MediaId;

public class ExampleAudioMedia extends Media<ExampleAudioMedia.Id> implements Parcelable {

    public static class Id implements MediaId {
        private long numericId;
        private String label;
        private String key;

        /**
         * Numeric form: key stays null and the label is fixed to "asRemote".
         */
        public Id(long id) {
            numericId = id;
            label = "asRemote";
        }

        /**
         * String form: numericId stays 0.
         */
        public Id(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public String getKey() {
            return key;
        }

        public long getNumericId() { return numericId; }

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order numericId, key, label must match the read order in the Parcel
            // constructor, or values would be read into the wrong fields.
            dest.writeLong(numericId);
            dest.writeString(key);
            dest.writeString(label);
        }

        protected Id(Parcel in) {
            numericId = in.readLong();
            key = in.readString();
            label = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android's Parcelable contract needs this static CREATOR to rebuild Ids through the
         * Parcel constructor.
         */
        public static final Creator<Id> CREATOR = new Creator<Id>() {
            @Override
            public Id createFromParcel(Parcel in) {
                return new ExampleAudioMedia.Id(in);
            }

            @Override
            public Id[] newArray(int size) {
                return new ExampleAudioMedia.Id[size];
            }
        };
    }

    public ExampleAudioMedia(Id mid) {
        super(mid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExampleAudioMedia> CREATOR = new Creator<ExampleAudioMedia>() {
        @Override
        public ExampleAudioMedia createFromParcel(Parcel in) {
            return new ExampleAudioMedia(in);
        }

        @Override
        public ExampleAudioMedia[] newArray(int size) {
            return new ExampleAudioMedia[size];
        }
    };

    /**
     * Adds nothing to the parent's parcel data, so the Parcel constructor likewise only calls
     * super. Any new field must be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ExampleAudioMedia(Parcel in) {
        super(in);
    }
}
