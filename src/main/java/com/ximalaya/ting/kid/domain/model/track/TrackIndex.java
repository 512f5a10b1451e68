/*
 * Bundles the record, album and track ids as final values set once in the constructor; the fixed
 * serialVersionUID keeps serialized copies compatible.
 */
package com.ximalaya.ting.kid.domain.model.track;

import java.io.Serializable;

/**
 * 记录音频列表的某个索引
 */
public class TrackIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    public final long recordId;
    public final long albumId;
    public final long trackId;

    public TrackIndex(long recordId, long albumId, long trackId) {
        this.recordId = recordId;
        this.albumId = albumId;
        this.trackId = trackId;
    }

}
