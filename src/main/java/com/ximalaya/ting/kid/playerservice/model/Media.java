/*
 * Wraps a typed MediaId so it can cross processes as a Parcelable or be serialized. The parcel
 * holds only the id, written with writeParcelable and read back with MediaId's class loader.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Media<T extends MediaId> implements Serializable, Parcelable {
    private T mediaId;

    protected Media(T mediaId) {
        this.mediaId = mediaId;
    }

    public T getMediaId() {
        return mediaId;
    }

    @Override
    public String toString() {
        return "Media{" +
                "mediaId=" + mediaId +
                '}';
    }

    protected Media(Parcel in) {
        mediaId = in.readParcelable(MediaId.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaId, flags);
    }

    /**
     * Always builds a base Media; Parcel restores the id's own class from what was written.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
