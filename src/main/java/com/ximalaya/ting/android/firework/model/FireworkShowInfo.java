package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * What one popup shows: a planned firework or an ad. It carries the show state (status, show,
 * end and jump times) as well as the content. It travels to the popup page as a Parcelable: the
 * concrete class name and its JSON form are written, and read back into the same class.
 */
public abstract class FireworkShowInfo implements Parcelable {

    /**
     * Set by every setter of show state; FireworkManager saves the data and clears it.
     */
    public static boolean changed;

    public int id;
    public String name;
    public int contentType;
    public String popupType;
    public int inPlanId;
    public String inPlanName;
    private String locationId;
    /**
     * 0 not ended, 1 ended without a click, 2 closed by the user, 3 button clicked.
     */
    private int status;
    private boolean hasShow;
    private long realStartTime;
    private long realEndTime;
    private long jumpTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getContentType() {
        return contentType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        changed = true;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
        changed = true;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
        changed = true;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
        changed = true;
    }

    public long getJumpTime() {
        return jumpTime;
    }

    public void setJumpTime(long jumpTime) {
        this.jumpTime = jumpTime;
        changed = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FireworkShowInfo> CREATOR = new Creator<FireworkShowInfo>() {
        @Override
        public FireworkShowInfo createFromParcel(Parcel source) {
            String className = source.readString();
            String json = source.readString();
            try {
                Class<?> type = Class.forName(className);
                return (FireworkShowInfo) new Gson().fromJson(json, type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public FireworkShowInfo[] newArray(int size) {
            return new FireworkShowInfo[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", contentType=" + contentType + ", status=" + status + "}";
    }
}
