/*
 * Immutable "most played" entry that records an album, a track within it and a resume position,
 * built only through the nested Builder. createBuilder hands out a fresh Builder and its setters
 * chain on it. build() copies every builder field into the final fields, so a built instance is
 * unaffected by later builder changes. Two helpers read meaning from raw codes: albumType 3 marks
 * an example class and vipType 1 marks VIP.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;

/**
 * 最常播放
 */

public class FrequentlyPlaying implements ColumnItem, Serializable {

    /**
     * 专辑ID
     */
    public final long albumId;

    /**
     * 专辑名字
     */
    public final String albumName;

    /**
     * 专辑封面
     */
    public final String coverImageUrl;

    /**
     * 歌曲ID
     */
    public final long trackId;

    /**
     * 歌曲在队列的索引位置
     */
    public final int trackIndex;

    /**
     * 歌曲是否付费
     */
    public final boolean isPaid;

    /**
     * 断点播放的播放位置
     */
    public final int breakSecond;

    /**
     * 音频时长
     */
    public final int duration;

    /**
     * VIP类型
     */
    public final int vipType;

    /**
     * 专辑类型
     */
    public final int albumType;

    /**
     * 是否为示例课
     */
    public boolean isExampleClass() {
        // Only albumType 3 counts. Every other value returns false, including the default 0 left
        // when setAlbumType is never called.
        return albumType == 3;
    }

    public boolean isVip() {
        // Only vipType 1 counts as VIP. An unset builder leaves 0, so the result is false.
        return vipType == 1;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Private, so instances come only from Builder.build(). Fields never set on the builder keep
     * Java defaults: 0, false or null.
     */
    private FrequentlyPlaying(Builder builder) {
        albumId = builder.albumId;
        albumName = builder.albumName;
        coverImageUrl = builder.coverImageUrl;
        trackId = builder.trackId;
        breakSecond = builder.breakSecond;
        duration = builder.duration;
        trackIndex = builder.trackIndex;
        isPaid = builder.isPaid;
        vipType = builder.vipType;
        albumType = builder.albumType;
    }


    /**
     * Can be reused: calling build() again after more setters yields a separate instance with the
     * new values and leaves earlier instances unchanged.
     */
    public static final class Builder {
        private long albumId;
        private String albumName;
        private String coverImageUrl;
        private long trackId;
        private int trackIndex;
        private boolean isPaid;
        private int breakSecond;
        private int duration;
        /**
         * Public, so it can also be assigned directly without setVipType; both write the same
         * field that build() copies.
         */
        public int vipType;
        private int albumType;

        private Builder() {
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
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

        public Builder setTrackId(long trackId) {
            this.trackId = trackId;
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

        public Builder setBreakSecond(int breakSecond) {
            this.breakSecond = breakSecond;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setVipType(int vipType) {
            this.vipType = vipType;
            return this;
        }

        public Builder setAlbumType(int albumType) {
            this.albumType = albumType;
            return this;
        }

        public FrequentlyPlaying build() {
            return new FrequentlyPlaying(this);
        }
    }
}
