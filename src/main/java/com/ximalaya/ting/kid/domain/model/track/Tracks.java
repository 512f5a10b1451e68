package com.ximalaya.ting.kid.domain.model.track;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Tracks implements Serializable {
    public final List<Track> tracks;
    public final int currentPage;
    public final int total;
    public final int pageSize;

    public Tracks(List<Track> tracks, int currentPage, int pageSize, int total) {
        // unmodifiableList wraps without copying, so later changes to the passed list show
        // through. A null list throws NullPointerException. Note that pageSize comes before total
        // in the parameters.
        this.tracks = Collections.unmodifiableList(tracks);
        this.currentPage = currentPage;
        this.total = total;
        this.pageSize = pageSize;
    }

    public boolean hasMore() {
        // currentPage is 1-based. Page 2 of size 20 with 15 items gives 20 + 15 = 35; if total is
        // 35, there is no more. Only a count below total reports more.
        return (currentPage - 1) * pageSize + tracks.size() < total;
    }
}
