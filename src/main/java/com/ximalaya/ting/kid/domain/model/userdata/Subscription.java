/*
 * Album subscription entry, created only through Builder because the constructor is private. The
 * constructor copies each builder field one-to-one. vipType is the one field left non-final, so it
 * can be reassigned after build, while all other fields stay fixed.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

public class Subscription {

    /**
     * The only way to get a Builder, because its constructor is private.
     */
    public static Builder createBuilder() {
        return new Builder();
    }

    public final long albumId;
    public final long albumUid;
    public final String albumName;
    public final String coverImageUrl;
    public final boolean isFinished;
    public final long lastUpdateTime;
    public final String lastUpdateTrackName;
    public final String shortIntro;
    public final String richIntro;
    public final boolean isOnShelf;
    public final boolean isPaid;
    /**
     * Not final, unlike the fields above; code holding a Subscription can overwrite it.
     */
    public int vipType;

    private Subscription(Builder builder) {
        albumId = builder.albumId;
        albumUid = builder.albumUid;
        albumName = builder.albumName;
        coverImageUrl = builder.coverImageUrl;
        isFinished = builder.isFinished;
        lastUpdateTime = builder.lastUpdateTime;
        lastUpdateTrackName = builder.lastUpdateTrackName;
        shortIntro = builder.shortIntro;
        richIntro = builder.richIntro;
        isOnShelf = builder.isOnShelf;
        isPaid = builder.isPaid;
        vipType = builder.vipType;
    }

    /**
     * Every field starts at zero, false or null, including isOnShelf. In PlayRecord.Builder, by
     * contrast, isOnShelf starts true.
     */
    public static final class Builder {
        private long albumId;
        private long albumUid;
        private String albumName;
        private String coverImageUrl;
        private boolean isFinished;
        private long lastUpdateTime;
        private String lastUpdateTrackName;
        private String shortIntro;
        private String richIntro;
        private boolean isOnShelf;
        private boolean isPaid;
        /**
         * Public as well as settable through setVipType, so either route sets the value build
         * copies.
         */
        public int vipType;

        private Builder() {
        }

        /**
         * Reads the builder's current values. Calling it again after more setters gives a second,
         * different Subscription.
         */
        public Subscription build() {
            return new Subscription(this);
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder setAlbumUid(long albumUid) {
            this.albumUid = albumUid;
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

        public Builder setIsFinished(boolean finished) {
            isFinished = finished;
            return this;
        }

        public Builder setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public Builder setLastUpdateTrackName(String lastUpdateTrackName) {
            this.lastUpdateTrackName = lastUpdateTrackName;
            return this;
        }

        public Builder setShortIntro(String shortIntro) {
            this.shortIntro = shortIntro;
            return this;
        }

        public Builder setRichIntro(String richIntro) {
            this.richIntro = richIntro;
            return this;
        }

        /**
         * Must be called with true for an album to count as on shelf, since the default is false.
         */
        public Builder setIsOnShelf(boolean isOnShelf) {
            this.isOnShelf = isOnShelf;
            return this;
        }

        public Builder setPaid(boolean paid) {
            isPaid = paid;
            return this;
        }

        public Builder setVipType(int vipType) {
            this.vipType = vipType;
            return this;
        }
    }
}
