package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackWrapper;

import java.util.List;

/**
 * One page of follow-read recordings of a reading set.
 */
public class ReadingsWrapper extends BaseWrapper<ReadingsWrapper.Data> {

    public static class Data {
        public List<FollowTrackWrapper> readRecordVOList;
        public int currentPage;
        public int pageSize;
        public int totalSize;
    }
}
