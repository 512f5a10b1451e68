/*
 * Paging request carrying an album id, track id and free flag, positioned either by an int page
 * number or by a long offset.
 */
package com.ximalaya.ting.kid.domain.service.page;

public class AlbumTrackPage extends PageParams {

    public final long albumId;
    public final long trackId;
    public final boolean free;
    public final long offset;

    public AlbumTrackPage(long albumId, long trackId, long offset, int pageSize, boolean free) {
        super(1, pageSize);
        this.albumId = albumId;
        this.trackId = trackId;
        this.offset = offset;
        this.free = free;
    }

    public AlbumTrackPage(long albumId, long trackId, int pageNum, int pageSize, boolean free) {
        super(pageNum, pageSize);
        this.albumId = albumId;
        this.trackId = trackId;
        this.free = free;
        this.offset = 0;
    }

    public AlbumTrackPage(long albumId, long trackId, int pageNum) {
        this(albumId, trackId, pageNum, true);
    }

    public AlbumTrackPage(long albumId, long trackId, int pageNum, boolean free) {
        this(albumId, trackId, pageNum, 20, free);
    }

    /**
     * A long third argument picks this offset form and an int picks the page form. Example: (7, 9,
     * 40L) gives offset 40, page 1, size 20, free true, while (7, 9) gives page 1, offset 0, size
     * 20, free true.
     */
    public AlbumTrackPage(long albumId, long trackId, long offset) {
        this(albumId, trackId, offset, 20, true);
    }

    public AlbumTrackPage(long albumId, long trackId) {
        this(albumId, trackId, 1);
    }


}
