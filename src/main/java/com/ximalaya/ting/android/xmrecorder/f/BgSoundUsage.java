/*
 * Mutable record of one background-sound use: a long bgmId plus int startAt and duration. It has
 * plain getters and setters and a toString for logs. No units or checks are applied to the values.
 */
package com.ximalaya.ting.android.xmrecorder.f;

public class BgSoundUsage {
    private int duration;
    private int startAt;
    private long bgmId;

    public long getBgmId() {
        return bgmId;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartAt() {
        return startAt;
    }

    public void setBgmId(long bgmId) {
        this.bgmId = bgmId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    @Override
    public String toString() {
        return "BgSoundUsage{" +
                "bgmId=" + bgmId +
                ", startAt=" + startAt +
                ", duration=" + duration +
                '}';
    }
}
