/*
 * Time window, in milliseconds of playback, used to decide when a screen or element is shown.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

public class DisplayTime {
    private long begin;     // 开始显示的播放时间（毫秒）
    private long end;       // 结束显示的播放时间（毫秒）

    /**
     * @param playbackTime 当前的播放时间
     * @return 如果 playbackTime 在展示时间范围内，则返回 true，否则返回 false
     */
    public boolean contains(int playbackTime) {
        // Both ends are inclusive: begin 1000 and end 2000 contain 1000 and 2000 but not 2001.
        return playbackTime >= begin && playbackTime <= end;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj instanceof DisplayTime) {
            DisplayTime that = (DisplayTime) obj;
            return that.begin == this.begin && that.end == this.end;
        }

        return false;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public int hashCode() {
        // Sums the two Long hashes, so equal windows always hash alike, matching equals.
        return new Long(begin).hashCode() + new Long(end).hashCode();
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
