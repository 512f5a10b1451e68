/*
 * Immutable track entry for scene playback, holding album and track details in public final
 * fields. Instances come only from the nested Builder: obtainBuilder returns a blank Builder,
 * chained setters fill its private fields, and build copies each one into a new SceneTrack. Fields
 * never set stay at Java defaults (0, false, null). A builder can be reused, and each build takes
 * a snapshot of its current values.
 */
package com.ximalaya.ting.kid.domain.model.scene;

public class SceneTrack {

    public final long albumId;
    public final long albumUid;
    public final String albumCoverPath;
    public final String albumShortInfo;
    public final String albumTitle;
    public final int duration;
    public final boolean isTryOut;
    public final int no;
    public final int status;
    public final String title;
    public final long trackSourceId;
    public final String viewTitle;
    public final int vipType;
    /**
     * Raw int code read by hasRichIntro rather than a boolean.
     */
    public final int hasRichIntro;

    public static Builder obtainBuilder() {
        return new Builder();
    }

    /**
     * True only for code 1; 0, the default when the builder never got a value, and any other code
     * give false.
     */
    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    /**
     * Copies all fourteen builder fields one by one; a field added to the Builder must also be
     * copied here or the built object keeps its default.
     */
    private SceneTrack(Builder builder) {
        albumId = builder.albumId;
        albumUid = builder.albumUid;
        albumCoverPath = builder.albumCoverPath;
        albumShortInfo = builder.albumShortInfo;
        albumTitle = builder.albumTitle;
        duration = builder.duration;
        isTryOut = builder.isTryOut;
        no = builder.no;
        status = builder.status;
        title = builder.title;
        trackSourceId = builder.trackSourceId;
        viewTitle = builder.viewTitle;
        vipType = builder.vipType;
        hasRichIntro = builder.hasRichIntro;
    }

    /**
     * Mutable staging area whose private constructor makes obtainBuilder the only entry point;
     * every setter returns this for chaining.
     */
    public static final class Builder {
        private long albumId;
        private long albumUid;
        private String albumCoverPath;
        private String albumShortInfo;
        private String albumTitle;
        private int duration;
        private boolean isTryOut;
        private int no;
        private int status;
        private String title;
        private long trackSourceId;
        private String viewTitle;
        private int vipType;
        private int hasRichIntro;

        private Builder() {
        }

        /**
         * Values are copied at build time, so later setter calls on the same builder leave already
         * built tracks unchanged.
         */
        public SceneTrack build() {
            return new SceneTrack(this);
        }

        public Builder setAlbumCoverPath(String val) {
            albumCoverPath = val;
            return this;
        }

        public Builder setAlbumId(long val) {
            albumId = val;
            return this;
        }

        public Builder setAlbumShortInfo(String val) {
            albumShortInfo = val;
            return this;
        }

        public Builder setAlbumTitle(String val) {
            albumTitle = val;
            return this;
        }

        public Builder setAlbumUid(long val) {
            albumUid = val;
            return this;
        }

        public Builder setDuration(int val) {
            duration = val;
            return this;
        }

        /**
         * Stores the raw code; only 1 makes hasRichIntro return true.
         */
        public Builder setHasRichIntro(int val) {
            hasRichIntro = val;
            return this;
        }

        public Builder setIsTryOut(boolean val) {
            isTryOut = val;
            return this;
        }

        public Builder setNo(int val) {
            no = val;
            return this;
        }

        public Builder setStatus(int val) {
            status = val;
            return this;
        }

        public Builder setTitle(String val) {
            title = val;
            return this;
        }

        public Builder setTrackSourceId(long val) {
            trackSourceId = val;
            return this;
        }

        public Builder setViewTitle(String val) {
            viewTitle = val;
            return this;
        }

        public Builder setVipType(int val) {
            vipType = val;
            return this;
        }
    }
}
