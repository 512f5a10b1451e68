/*
 * Response carrying one punch-in record, Punch, which describes a user's progress in an activity:
 * days clocked in, failed, valid, signed and finished flags, daily time, type and prize. Punch can
 * travel between Android components either as Serializable or as Parcelable. Its Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Only the finished
 * flag and the prize can be changed after creation.
 */
package com.jaltalor.platform.http.bean.punch;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltalor.platform.http.bean.BaseResult;

import java.io.Serializable;

public class PunchActivity extends BaseResult {
    private Punch data;

    public Punch getData() {
        return data;
    }

    @Override
    public boolean hasSuccess() {
        // Unlike the activity list response, success here depends on the code alone, so data may
        // still be null.
        return getCode() == 0;
    }

    public static class Punch implements Serializable, Parcelable {
        private long uid;
        private long activityId;
        private String activityTitle;
        private int clockInDays;
        private boolean isFailed;
        private boolean isValid;
        private boolean isSign;
        private Integer dailyTime;
        private boolean isFinished;
        private Integer activityType;
        private String prize;

        public Punch() {
        }

        /**
         * Mirrors writeToParcel field by field; booleans come back from a single byte, where any
         * nonzero value means true.
         */
        protected Punch(Parcel in) {
            uid = in.readLong();
            activityId = in.readLong();
            activityTitle = in.readString();
            clockInDays = in.readInt();
            isFailed = in.readByte() != 0;
            isValid = in.readByte() != 0;
            isSign = in.readByte() != 0;
            // A leading flag byte of 0 marks a null Integer; otherwise the int follows. This lets
            // a null daily time survive the round trip instead of becoming 0.
            if (in.readByte() == 0) {
                dailyTime = null;
            } else {
                dailyTime = in.readInt();
            }
            isFinished = in.readByte() != 0;
            if (in.readByte() == 0) {
                activityType = null;
            } else {
                activityType = in.readInt();
            }
            prize = in.readString();
        }

        public long getUid() {
            return uid;
        }

        public long getActivityId() {
            return activityId;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public Integer getDailyTime() {
            return dailyTime;
        }

        public String getPrize() {
            return prize;
        }

        public boolean isFailed() {
            return isFailed;
        }

        public boolean isFinished() {
            return isFinished;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setFinished(boolean finished) {
            isFinished = finished;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(uid);
            dest.writeLong(activityId);
            dest.writeString(activityTitle);
            dest.writeInt(clockInDays);
            dest.writeByte((byte) (isFailed ? 1 : 0));
            dest.writeByte((byte) (isValid ? 1 : 0));
            dest.writeByte((byte) (isSign ? 1 : 0));
            // Writes a 0 flag for null, and 1 followed by the value otherwise. For example,
            // dailyTime 30 becomes flag byte 1 then int 30, and the reader restores 30.
            if (dailyTime == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(dailyTime);
            }
            dest.writeByte((byte) (isFinished ? 1 : 0));
            if (activityType == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(activityType);
            }
            dest.writeString(prize);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by Parcelable; Android uses it to rebuild Punch instances and arrays from a
         * Parcel.
         */
        public static final Creator<Punch> CREATOR = new Creator<Punch>() {
            @Override
            public Punch createFromParcel(Parcel in) {
                return new Punch(in);
            }

            @Override
            public Punch[] newArray(int size) {
                return new Punch[size];
            }
        };
    }
}
