/*
 * Holds one exemplary course item for the player service. It has an Id that wraps a ResId, plus
 * title, course name, cover, flags, duration, track id, sign values and data sources, all set
 * through setters. Equality and hashing of both the item and its Id depend only on the ResId, so
 * copies with different details count as the same media. The item crosses processes as a Parcel:
 * writeToParcel writes the superclass part and then each field, and the Parcel constructor reads
 * them back in exactly that order.
 */
package com.ximalaya.ting.kid.xmplayeradapter.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.MediaId;

import java.io.Serializable;

/**
 * One item of an exemplary course. Only the Id is known when it is created; the supplier's list
 * init fills in title, subject, cover, flags, data sources and duration.
 */
public class ExemplaryCourseMedia extends Media<ExemplaryCourseMedia.Id> implements Parcelable {

    /**
     * The item's ResId: id is the item, groupId the course (subject) it belongs to.
     */
    public static class Id implements MediaId, Serializable {

        /**
         * Fixed stream version, checked by Java serialization when an Id is read back.
         */
        private static final long serialVersionUID = 1L;

        /**
         * May be null. equals treats two null ResIds as equal, and hashCode maps null to 0.
         */
        private ResId resId;

        public Id(ResId resId) {
            this.resId = resId;
        }

        public ResId getResId() {
            return resId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof Id))
                return false;
            Id id = (Id) o;
            // Null-aware comparison of the wrapped ResId. Two Ids with null ResIds are equal; a
            // null and a non-null one are not.
            return resId != null ? resId.equals(id.resId) : id.resId == null;
        }

        @Override
        public int hashCode() {
            return resId != null ? resId.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Id{" +
                    "resId=" + resId +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the ResId. The Parcel constructor reads it back using ResId's class
            // loader.
            dest.writeParcelable(resId, flags);
        }

        protected Id(Parcel in) {
            resId = in.readParcelable(ResId.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Id> CREATOR = new Creator<Id>() {
            @Override
            public Id createFromParcel(Parcel in) {
                return new Id(in);
            }

            @Override
            public Id[] newArray(int size) {
                return new Id[size];
            }
        };
    }

    /**
     * Fixed stream version, checked when a serialized media is read back.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String albumName;
    private String coverUrl;
    private boolean video;
    private boolean free;
    private int duration;
    private long trackId;
    private int signType;
    private int signCategory;
    /**
     * DataSources is not Serializable, so it is left out of serialized copies; it is only needed in
     * the process that plays the media.
     */
    private transient DataSources dataSources;

    public ExemplaryCourseMedia(Id mid) {
        super(mid);
    }

    /**
     * The course the item belongs to.
     */
    public long getEntryId() {
        // Reads the group id of the item's ResId, that is, the course. It needs both the Id and
        // its ResId to be non-null.
        return getMediaId().getResId().getGroupId();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The course (subject) title.
     */
    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The track that is played: the item's record.
     */
    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public void setSignCategory(int signCategory) {
        this.signCategory = signCategory;
    }

    public DataSources getDataSources() {
        return dataSources;
    }

    public void setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExemplaryCourseMedia)) {
            return false;
        }
        // Equality depends only on the media id, as for PictureBookMedia.
        ExemplaryCourseMedia other = (ExemplaryCourseMedia) obj;
        // Follows the same rule as Id.equals, so media with equal ResIds are equal whatever their
        // titles or sources. hashCode below matches it.
        return getMediaId() != null ? getMediaId().equals(other.getMediaId()) : other.getMediaId() == null;
    }

    @Override
    public int hashCode() {
        return getMediaId() != null ? getMediaId().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        // Read back in the same order by the Parcel constructor.
        dest.writeString(title);
        dest.writeString(albumName);
        dest.writeString(coverUrl);
        // Booleans are written as the ints 1 or 0. The reader treats only 1 as true.
        dest.writeInt(video ? 1 : 0);
        dest.writeInt(free ? 1 : 0);
        dest.writeInt(duration);
        dest.writeLong(trackId);
        dest.writeInt(signType);
        dest.writeInt(signCategory);
        // dataSources is parceled even though it is transient for Java serialization. It survives
        // a Parcel copy but not a serialized one.
        dest.writeParcelable(dataSources, flags);
    }

    protected ExemplaryCourseMedia(Parcel in) {
        // Reads in the order writeToParcel wrote: superclass part, three strings, two flags,
        // duration, track id, two sign ints, then data sources. A new field must be added at the
        // same place in both methods.
        super(in);
        title = in.readString();
        albumName = in.readString();
        coverUrl = in.readString();
        video = in.readInt() == 1;
        free = in.readInt() == 1;
        duration = in.readInt();
        trackId = in.readLong();
        signType = in.readInt();
        signCategory = in.readInt();
        dataSources = in.readParcelable(DataSources.class.getClassLoader());
    }

    /**
     * Lets a Parcel recreate the media through the protected Parcel constructor.
     */
    public static final Creator<ExemplaryCourseMedia> CREATOR = new Creator<ExemplaryCourseMedia>() {
        @Override
        public ExemplaryCourseMedia createFromParcel(Parcel in) {
            return new ExemplaryCourseMedia(in);
        }

        @Override
        public ExemplaryCourseMedia[] newArray(int size) {
            return new ExemplaryCourseMedia[size];
        }
    };
}
