/*
 * Groups the downloaded tracks of one album with the album's display fields, built through a
 * Builder that can copy those fields from an Album. The held track list is split by download
 * state: state 2 counts as finished and every other value as unfinished. The finished count and
 * byte total are derived from the finished part. Equality and hash depend only on albumId, so two
 * instances with different lists or names are still equal.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;

import java.util.ArrayList;
import java.util.List;

public class DownloadAlbum {

    private long albumId;

    private String name;

    private String coverImageUrl;

    private int type;

    /**
     * Same list object the Builder received, stored without copying, so changes made through
     * getList or by the caller show up here; may be null.
     */
    private List<DownloadTrack> list;

    private long uid;

    private String briefIntro;

    public static class Builder {
        private long albumId;
        private String name;
        private String coverImageUrl;
        private int type;
        private List<DownloadTrack> list;
        private long uid;
        private String briefIntro;

        public Builder() {
        }

        /**
         * Copies the album's display fields but not its tracks, so setList must still be called; a
         * null album leaves every field at its default of 0 or null.
         */
        public Builder(Album album) {
            if (album == null) return;
            this.albumId = album.id;
            this.name = album.name;
            this.type = album.type;
            this.coverImageUrl = album.coverImageUrl;
            this.uid = album.uid;
            this.briefIntro =  album.briefIntro;
        }

        public DownloadAlbum build() {
            return new DownloadAlbum(this);
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }
        public Builder setBriefIntro(String briefIntro) {
            this.briefIntro = briefIntro;
            return this;
        }
        public Builder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }
        public Builder setList(List<DownloadTrack> list) {
            this.list = list;
            return this;
        }
        public Builder setName(String name) {
            this.name = name;
            return this;
        }
        public Builder setType(int type) {
            this.type = type;
            return this;
        }
        public Builder setUid(long uid) {
            this.uid = uid;
            return this;
        }
    }

    private DownloadAlbum(Builder builder) {
        this.albumId = builder.albumId;
        this.name = builder.name;
        this.coverImageUrl = builder.coverImageUrl;
        this.type = builder.type;
        this.list = builder.list;
        this.uid = builder.uid;
        this.briefIntro = builder.briefIntro;
    }


    /**
     * Rebuilds an album from the stored display fields only, without the track list; the builder's
     * result is cast to AlbumDetail.
     */
    public AlbumDetail convert2Album() {
        return (AlbumDetail) AlbumDetail.createBuilder()
                .setName(getName())
                .setCoverImageUrl(getCoverImageUrl())
                .setUid(getUid())
                .setType(getType())
                .setBriefIntro(getBriefIntro())
                .setId(getAlbumId())
                .build();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof DownloadAlbum)) return false;
        DownloadAlbum album = (DownloadAlbum) obj;
        return this.albumId == album.getAlbumId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves. For example, id 5 gives 5, and id
        // 4294967297 gives 0 because its high half and low half are both 1.
        return (int) (albumId ^ (albumId >>> 32));
    }

    public long getAlbumId () {
        return this.albumId;
    }

    public String getBriefIntro () {
        return this.briefIntro;
    }

    /**
     * Returns 0 when there is no list; otherwise counts the tracks getCompleteList selects.
     */
    public int getCompleteCount () {
        List<DownloadTrack> list = getCompleteList();
        if (list == null) return 0;

        return list.size();
    }

    /**
     * Sums getContentLength over finished tracks only, so two finished tracks of 1000 and 2500
     * bytes give 3500 and unfinished tracks add nothing.
     */
    public long getCompleteLength () {
        List<DownloadTrack> list = getCompleteList();
        if (list == null || list.size() == 0) return 0;

        long length = 0;
        for (DownloadTrack track : list) {
            length += track.getContentLength();
        }
        return length;
    }

    /**
     * Returns null rather than an empty list when no list was set; otherwise returns a fresh list
     * on each call, in the original order.
     */
    public List<DownloadTrack> getCompleteList() {
        if (this.list == null) return null;

        List<DownloadTrack> result = new ArrayList<>();
        for (DownloadTrack track : this.list) {
            // state 2: download finished
            if (track.getDownloadState() == 2) {
                result.add(track);
            }
        }
        return result;
    }

    public String getCoverImageUrl () {
        return this.coverImageUrl;
    }

    /**
     * Complement of getCompleteList: any state other than 2, NOT_DOWNLOAD (-1) included, lands
     * here.
     */
    public List<DownloadTrack> getIncompleteList() {
        if (this.list == null) return null;

        List<DownloadTrack> result = new ArrayList<>();
        for (DownloadTrack track : this.list) {
            if (track.getDownloadState() != 2) {
                result.add(track);
            }
        }
        return result;
    }

    public List<DownloadTrack> getList () {
        return this.list;
    }

    public String getName () {
        return this.name;
    }

    public int getType () {
        return this.type;
    }

    public long getUid () {
        return this.uid;
    }


}
