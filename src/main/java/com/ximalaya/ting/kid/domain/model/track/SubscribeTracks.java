package com.ximalaya.ting.kid.domain.model.track;

import java.util.List;

/**
 * Holds one page of subscribed tracks, the last flag and the total count exactly as passed. The
 * list is kept by reference, not copied.
 */
public class SubscribeTracks {

    private List<SubscribeTrack> content;
    private boolean last;
    private int totalSize;

    public SubscribeTracks(List<SubscribeTrack> content, boolean last, int totalSize) {
        this.content = content;
        this.last = last;
        this.totalSize = totalSize;
    }

    public List<SubscribeTrack> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
