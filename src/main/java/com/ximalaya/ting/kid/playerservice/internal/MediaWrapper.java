/*
 * Wraps one Media so it can travel through a Parcel as a single Parcelable. writeToParcel writes
 * the media with writeParcelable, and the Parcel constructor reads it back, so both sides must
 * keep this one-field layout.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.model.Media;

public class MediaWrapper implements Parcelable {

    private final Media media;

    public MediaWrapper(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(this.media, flags);
    }

    protected MediaWrapper(Parcel in) {
        // Reads with Media's class loader so the nested parcelable resolves to the Media class and
        // not the framework loader's default.
        this.media = in.readParcelable(Media.class.getClassLoader());
    }

    /**
     * Required by Parcelable for reading back. newArray returns an array of the given size filled
     * with nulls.
     */
    public static final Creator<MediaWrapper> CREATOR = new Creator<MediaWrapper>() {
        @Override
        public MediaWrapper createFromParcel(Parcel source) {
            return new MediaWrapper(source);
        }

        @Override
        public MediaWrapper[] newArray(int size) {
            return new MediaWrapper[size];
        }
    };
}
