/*
 * Immutable page of follow tracks with the paging numbers used to tell whether more remain.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;

import java.util.Collections;
import java.util.List;

public class FollowTracks {

    public final List<FollowTrack> tracks;
    public final int currentPage;
    public final int total;
    public final int pageSize;

    public FollowTracks(List<FollowTrack> tracks, int currentPage, int pageSize, int total) {
        // Wraps rather than copies, so later changes to the caller's list show through; a null
        // list throws NullPointerException.
        this.tracks = Collections.unmodifiableList(tracks);
        this.currentPage = currentPage;
        this.total = total;
        this.pageSize = pageSize;
    }

    public boolean hasMore() {
        // Counts items up to this page, so page 2 of size 20 with 15 tracks gives 35; more remain
        // unless that equals total.
        return (currentPage - 1) * pageSize + tracks.size() != total;
    }
}
