/*
 * Per-day punch progress that XyPunchService keeps and writes to FileCache. It records play time,
 * when progress was last reset or punched, whether today is punched, the activity id, and when a
 * failed activity was shown. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.ximalaya.ting.kid.xmplayeradapter.xypunch;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class XyPunchData implements Serializable, Parcelable {

    private int playTime;
    private long lastTime;
    private boolean punched;
    private long punchId;
    /**
     * Written only through setShowTime; nothing here reads it back.
     */
    private long showTime;

    /**
     * punchId and showTime start at 0 and are filled in later through their setters.
     */
    public XyPunchData(long lastTime, int playTime, boolean punched) {
        this.playTime = playTime;
        this.lastTime = lastTime;
        this.punched = punched;
    }

    public long getPunchId() {
        return punchId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public boolean isPunched() {
        return punched;
    }


    public void setPunchId(long punchId) {
        this.punchId = punchId;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPunched(boolean punched) {
        this.punched = punched;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.playTime);
        dest.writeLong(this.lastTime);
        dest.writeByte(this.punched ? (byte) 1 : (byte) 0);
        dest.writeLong(this.punchId);
        dest.writeLong(this.showTime);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go into both
     * methods at the same position, or every later field shifts.
     */
    protected XyPunchData(Parcel in) {
        this.playTime = in.readInt();
        this.lastTime = in.readLong();
        this.punched = in.readByte() != 0;
        this.punchId = in.readLong();
        this.showTime = in.readLong();
    }

    public static final Parcelable.Creator<XyPunchData> CREATOR = new Parcelable.Creator<XyPunchData>() {
        @Override
        public XyPunchData createFromParcel(Parcel source) {
            return new XyPunchData(source);
        }

        @Override
        public XyPunchData[] newArray(int size) {
            return new XyPunchData[size];
        }
    };
}
