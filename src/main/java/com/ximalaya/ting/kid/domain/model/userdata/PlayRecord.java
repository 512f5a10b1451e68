/*
 * Immutable record of one play session, created only through Builder because the constructor is
 * private; occurTime and syncState come from Synchrony. The from factory lets a
 * PlayRecordSupportable.PlayRecordInjector write ids, duration and position into the builder. It
 * then copies title, subtitle, cover and VIP data and stamps endTime with the current time. equals
 * and hashCode use only albumId and trackId, so two sessions of the same track in the same album
 * count as one, for example in a HashSet.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

import java.io.Serializable;

/**
 * 播放记录实体。
 */
public class PlayRecord extends Synchrony implements Serializable {
    public static final int TYPE_TRACK = 1;
    public static final int TYPE_READING = 1000;

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Returns null when no injector is given. Every record built here has type TYPE_TRACK.
     * durationPosition goes to injectPosition. Fields that neither this method nor the injector
     * sets keep the Builder defaults.
     */
    public static PlayRecord from(PlayRecordSupportable.PlayRecordInjector resourceInjector,
                                  int durationPosition,
                                  long startTime
    ) {
        if (null == resourceInjector) {
            return null;
        }
        Builder builder = PlayRecord.createBuilder();
        // The chain relies on each inject method returning the object the next one is called on.
        // All three write into the same builder before the remaining setters run.
        resourceInjector.injectResId(builder)
                .injectDuration(builder, resourceInjector.getDuration())
                .injectPosition(builder, durationPosition);
        return builder
                .setAlbumName(resourceInjector.getTitle())
                .setTrackName(resourceInjector.getSubtitle())
                .setStartTime(startTime)
                .setCoverImageUrl(resourceInjector.getCoverImagePath())
                .setEndTime(System.currentTimeMillis())
                .setPaid(resourceInjector.getVipType() == 2)
                .setZh(resourceInjector.isZh())
                .setVipType(resourceInjector.getVipType())
                .setLabelType(resourceInjector.getLabelType())
                .setType(TYPE_TRACK)
                .build();
    }

    /**
     * Codes for the playRecordType field, kept apart from the type codes above. The Builder
     * default 0 equals PLAY_RECORD_TYPE_MEDIA_IN_ALBUM.
     */
    public static final int PLAY_RECORD_TYPE_MEDIA_IN_ALBUM = 0;
    public static final int PLAY_RECORD_TYPE_MEDIA_IN_ALBUM_WITH_READING = 1;
    public static final int PLAY_RECORD_TYPE_PICTURE_BOOK = 2;
    public static final int PLAY_RECORD_TYPE_PUBLISH = 9;

    /**
     * Every field is final and set once in the private constructor, so a record cannot change
     * after build.
     */
    public final long albumId;
    public final long trackId;
    public final long startTime;
    public final long endTime;
    public final int type;
    public final int breakSecond;
    public final int duration;
    public final String trackName;
    public final String albumName;
    public final String coverImageUrl;
    public final int trackIndex;
    public final boolean isPaid;
    public final boolean isOnShelf;
    public final long recordId;
    public final int vipType;
    public final int playRecordType;
    public final boolean isZh;
    public final int labelType;

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof PlayRecord)) {
            return false;
        }
        PlayRecord o = (PlayRecord) obj;
        // startTime, endTime, position and every other field are ignored, so records of the same
        // album and track are equal even when they differ in those.
        return albumId == o.albumId && o.trackId == trackId;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its high and low halves, then combined with 31.
        // This matches equals because it uses the same two fields. Example: albumId 1 and trackId
        // 2 give 31 * 1 + 2 = 33.
        int result = (int) (albumId ^ (albumId >>> 32));
        return 31 * result + (int) (trackId ^ (trackId >>> 32));
    }

    @Override
    public String toString() {
        return "PlayRecord{" +
                "albumId=" + albumId +
                ", trackId=" + trackId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", breakSecond=" + breakSecond +
                ", duration=" + duration +
                ", trackName='" + trackName + '\'' +
                ", albumName='" + albumName + '\'' +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", trackIndex=" + trackIndex +
                ", isPaid=" + isPaid +
                ", isOutOfSales=" + isOnShelf +
                ", recordId=" + recordId +
                '}';
    }

    /**
     * Copies every builder field one-to-one. A builder can be reused, and each build gives an
     * independent record.
     */
    private PlayRecord(Builder builder) {
        albumId = builder.albumId;
        trackId = builder.trackId;
        startTime = builder.startTime;
        endTime = builder.endTime;
        type = builder.type;
        breakSecond = builder.breakSecond;
        duration = builder.duration;
        trackName = builder.trackName;
        albumName = builder.albumName;
        coverImageUrl = builder.coverImageUrl;
        trackIndex = builder.trackIndex;
        isPaid = builder.isPaid;
        isOnShelf = builder.isOnShelf;
        recordId = builder.recordId;
        vipType = builder.vipType;
        playRecordType = builder.playRecordType;
        isZh = builder.isZh;
        labelType = builder.labelType;
    }

    /**
     * Every field starts at zero or null except isOnShelf and isZh, which start true.
     */
    public static final class Builder {
        private long albumId;
        private long trackId;
        private long startTime;
        private long endTime;
        private int type;
        private int breakSecond;
        private int duration;
        private String trackName;
        private String albumName;
        private String coverImageUrl;
        private int trackIndex;
        private boolean isPaid;
        private boolean isOnShelf = true;
        private long recordId;
        private int vipType;
        private int playRecordType;
        private boolean isZh = true;
        private int labelType;

        private Builder() {
        }

        public PlayRecord build() {
            return new PlayRecord(this);
        }

        /**
         * The only value the Builder exposes for reading before build.
         */
        public boolean isZh() {
            return isZh;
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder setTrackId(long trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setBreakSecond(int breakSecond) {
            this.breakSecond = breakSecond;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setTrackName(String trackName) {
            this.trackName = trackName;
            return this;
        }

        public Builder setAlbumName(String albumName) {
            this.albumName = albumName;
            return this;
        }

        public Builder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public Builder setTrackIndex(int trackIndex) {
            this.trackIndex = trackIndex;
            return this;
        }

        public Builder setPaid(boolean paid) {
            isPaid = paid;
            return this;
        }

        public Builder setOnShelf(boolean onShelf) {
            isOnShelf = onShelf;
            return this;
        }

        public Builder setRecordId(long recordId) {
            this.recordId = recordId;
            return this;
        }

        public Builder setVipType(int vipType) {
            this.vipType = vipType;
            return this;
        }

        public Builder setPlayRecordType(int playRecordType) {
            this.playRecordType = playRecordType;
            return this;
        }

        public Builder setZh(boolean zh) {
            isZh = zh;
            return this;
        }

        public Builder setLabelType(int labelType) {
            this.labelType = labelType;
            return this;
        }
    }
}
