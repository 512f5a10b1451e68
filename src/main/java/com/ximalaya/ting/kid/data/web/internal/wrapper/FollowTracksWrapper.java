/*
 * Holds one page of uploaded recordings under data.content, with paging counters. It has no
 * convert, so callers map the FollowTrackWrapper entries themselves.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackWrapper;

import java.util.List;

/**
 * One page of the user's uploaded recordings.
 */
public class FollowTracksWrapper extends BaseWrapper<FollowTracksWrapper.Data> {

    public static class Data {
        public List<FollowTrackWrapper> content;
        public int currentPage;
        public int pageSize;
        public int totalSize;
    }
}
