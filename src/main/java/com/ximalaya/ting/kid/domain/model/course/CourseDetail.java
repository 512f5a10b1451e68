/*
 * Parcelable course record that also serves as Content, carrying ids, text, plan and study
 * counters, a Price and an optional LastStudy. Instances come from the no-arg constructor, or are
 * rebuilt from a Parcel by CREATOR through the protected Parcel constructor, which must read
 * fields in exactly the order writeToParcel writes them. Content identity comes from albumId, and
 * the subscription methods keep no state.
 */
package com.ximalaya.ting.kid.domain.model.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.domain.model.account.Price;
import com.ximalaya.ting.kid.domain.model.content.Content;

public class CourseDetail implements Parcelable, Content {
    public static final int TYPE_VIP = 1;
    public static final int TYPE_PURCHASE = 2;

    public static final int NOT_COMPLETE = 0;
    public static final int COMPLETE_PUNCTUALLY = 1;
    public static final int COMPLETE = 2;
    public static final int COMPLETE_IN_ADVANCE = 3;

    public long albumUid;
    private long courseId;
    private long albumId;
    private String title;
    private String shortIntro;
    private String coverPath;
    private int planDays;
    private long joinUserCount;
    private Price priceInfo;
    private boolean isAuthorized;
    private int status; // 0下架，1上架，2预发布
    private int vipType;
    private String richInfo;
    private int studyDays;
    private int studyFinishStatus;
    private int courseFinishStatus;
    private LastStudy lastStudy;



    /**
     * Leaves every field at its default, so lastStudy is null and both last-study getters return
     * 0.
     */
    public CourseDetail() {
    }

    /**
     * Reports albumId rather than courseId, so two details with different courseId values but the
     * same albumId give the same id.
     */
    @Override
    public long getId() {
        return albumId;
    }

    /**
     * Fixed false; setSubscribed stores nothing, so a value passed there never comes back here.
     */
    @Override
    public boolean isSubscribed() {
        return false;
    }

    @Override
    public void setSubscribed(boolean subscribed) {
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getJoinUserCount() {
        return joinUserCount;
    }

    public int getPlanDays() {
        return planDays;
    }

    public Price getPriceInfo() {
        return priceInfo;
    }

    public String getRichInfo() {
        return richInfo;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public int getStudyDays() {
        return studyDays;
    }

    public int getStudyFinishStatus() {
        return studyFinishStatus;
    }

    public String getTitle() {
        return title;
    }

    public int getVipType() {
        return vipType;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public void setAuthorized(boolean authorized) {
        isAuthorized = authorized;
    }

    public void setRichInfo(String richInfo) {
        this.richInfo = richInfo;
    }

    /**
     * Falls back to 0 when lastStudy is null, so 0 stands both for no record and for a stored id
     * of 0.
     */
    public long getLastStudyUnitId() {
        if (lastStudy != null) {
            return lastStudy.lastStudyUnit;
        }
        return 0;
    }

    public long getLastStudyRecordId() {
        if (lastStudy != null) {
            return lastStudy.lastStudyRecord;
        }
        return 0;
    }

    /**
     * True for courseFinishStatus 2 only; any other value, including 1 and 3, gives false.
     */
    public boolean isCourseUpdateFinish() {
        return this.courseFinishStatus == COMPLETE;
    }

    /**
     * True for status 0 only, so both 1 and 2 count as not off shelf.
     */
    public boolean isOutOfShelf() {
        return this.status == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one; a field
     * added, removed or moved in one place must change identically in the other, or every later
     * read takes the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.courseId);
        dest.writeLong(this.albumId);
        dest.writeString(this.title);
        dest.writeString(this.shortIntro);
        dest.writeString(this.coverPath);
        dest.writeInt(this.planDays);
        dest.writeLong(this.joinUserCount);
        // Goes through Java serialization rather than Parcelable, so Price has to stay
        // Serializable.
        dest.writeSerializable(this.priceInfo);
        // The boolean is stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isAuthorized ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeInt(this.vipType);
        dest.writeString(this.richInfo);
        dest.writeInt(this.studyDays);
        dest.writeInt(this.studyFinishStatus);
        dest.writeInt(this.courseFinishStatus);
        // Nested parcelable written last; a null lastStudy is read back as null.
        dest.writeParcelable(this.lastStudy, flags);
    }

    protected CourseDetail(Parcel in) {
        this.courseId = in.readLong();
        this.albumId = in.readLong();
        this.title = in.readString();
        this.shortIntro = in.readString();
        this.coverPath = in.readString();
        this.planDays = in.readInt();
        this.joinUserCount = in.readLong();
        this.priceInfo = (Price) in.readSerializable();
        this.isAuthorized = in.readByte() != 0;
        this.status = in.readInt();
        this.vipType = in.readInt();
        this.richInfo = in.readString();
        this.studyDays = in.readInt();
        this.studyFinishStatus = in.readInt();
        this.courseFinishStatus = in.readInt();
        // Passes LastStudy's class loader so the nested class can be found when the parcel is
        // read.
        this.lastStudy = in.readParcelable(LastStudy.class.getClassLoader());
    }

    /**
     * Two ids for the last studied unit and record, parcelled as two longs in the same fixed order
     * on write and read.
     */
    public static class LastStudy implements Parcelable {
        private long lastStudyUnit;
        private long lastStudyRecord;

        public LastStudy() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.lastStudyUnit);
            dest.writeLong(this.lastStudyRecord);
        }

        protected LastStudy(Parcel in) {
            this.lastStudyUnit = in.readLong();
            this.lastStudyRecord = in.readLong();
        }

        public static final Creator<LastStudy> CREATOR = new Creator<LastStudy>() {
            @Override
            public LastStudy createFromParcel(Parcel source) {
                return new LastStudy(source);
            }

            @Override
            public LastStudy[] newArray(int size) {
                return new LastStudy[size];
            }
        };
    }

    /**
     * Android rebuilds CourseDetail objects from a parcel through this field; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<CourseDetail> CREATOR = new Creator<CourseDetail>() {
        @Override
        public CourseDetail createFromParcel(Parcel source) {
            return new CourseDetail(source);
        }

        @Override
        public CourseDetail[] newArray(int size) {
            return new CourseDetail[size];
        }
    };
}
