/*
 * Paged request for a track id with a count and a reverse flag; the shorter constructors default
 * reverse to true, page to 1 and size to 20.
 */
package com.ximalaya.ting.kid.domain.service.page;

public class TrackCountPage extends PageParams {
    public final long trackId;
    public final int count;
    public final boolean reverse;

    public TrackCountPage(long trackId, int count, int pageNum, int pageSize, boolean reverse) {
        super(pageNum, pageSize);
        this.trackId = trackId;
        this.count = count;
        this.reverse = reverse;
    }

    public TrackCountPage(long trackId, int count, int pageNum, boolean reverse) {
        this(trackId, count, pageNum, 20, reverse);
    }

    /**
     * Example: (42, 10) chains through to (42, 10, 1, 20, true).
     */
    public TrackCountPage(long trackId, int count) {
        this(trackId, count, true);
    }

    public TrackCountPage(long trackId, int count, boolean reverse) {
        this(trackId, count, 1, reverse);
    }
}
