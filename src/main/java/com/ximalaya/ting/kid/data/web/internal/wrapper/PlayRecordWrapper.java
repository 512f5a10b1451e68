/*
 * Plain holder for one play record: ids, track title and length, start and end times, track index
 * and break second.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class PlayRecordWrapper {
    public long recordId;
    public long length;
    public String trackTitle;

    public long itemId;
    public long trackId;
    public long startedAt; //开始播放时间
    public long endedAt; //结束播放时间
    public int trackIndex;
    public int breakSecond;
    public int type;
}
