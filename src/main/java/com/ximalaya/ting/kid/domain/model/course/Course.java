/*
 * Course list item whose fields are all final and set once, as
 * CoursesWrapper.RecommendItem.convert does. Prices are not stored directly but read through the
 * shared Product. The derived checks work off three codes: vipType drives isFree and needVip, type
 * drives isExampleClass, and signType drives isPunchOngoing.
 */
package com.ximalaya.ting.kid.domain.model.course;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.biz.Product;

/**
 * 课程列表项. Prices come from product, in hundredths.
 */
public class Course {

    private final ResId resId;
    private final String title;
    private final String briefIntro;
    private final String coverUrl;
    private final int duration;
    private final long attendance;
    /**
     * Holds both prices. getPrice and getVipPrice read through it, so it must not be null.
     */
    private final Product product;
    /**
     * 0 free, CourseDetail.TYPE_VIP for VIP, CourseDetail.TYPE_PURCHASE for purchase.
     */
    private final int vipType;
    private final Category category;
    private final boolean hasTryout;
    /**
     * Album type of the course, Album.ALBUM_TYPE_*.
     */
    private final int type;
    private final int studyUnitCount;
    private final int unitCount;
    /**
     * Non-zero while punching is enabled for the course.
     */
    private final int signType;
    /**
     * Comma separated tag names.
     */
    private final String tags;

    /**
     * Argument order matters: vipType, type, studyUnitCount, unitCount and signType are all ints,
     * so a swap still compiles. No argument is checked; each is stored as given.
     */
    public Course(ResId resId, String title, String briefIntro, String coverUrl, int duration,
                  long attendance, Product product, int vipType, Category category,
                  boolean hasTryout, int type, int studyUnitCount, int unitCount, int signType,
                  String tags) {
        this.resId = resId;
        this.title = title;
        this.briefIntro = briefIntro;
        this.coverUrl = coverUrl;
        this.duration = duration;
        this.attendance = attendance;
        this.product = product;
        this.vipType = vipType;
        this.category = category;
        this.hasTryout = hasTryout;
        this.type = type;
        this.studyUnitCount = studyUnitCount;
        this.unitCount = unitCount;
        this.signType = signType;
        this.tags = tags;
    }

    public ResId getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public long getAttendance() {
        return attendance;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Delegates to product, so a null product throws a NullPointerException here.
     */
    public long getPrice() {
        return product.getPrice();
    }

    public long getVipPrice() {
        return product.getVipPrice();
    }

    public int getVipType() {
        return vipType;
    }

    public Category getCategory() {
        return category;
    }

    public boolean getHasTryout() {
        return hasTryout;
    }

    public int getType() {
        return type;
    }

    public int getStudyUnitCount() {
        return studyUnitCount;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public int getSignType() {
        return signType;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Only vipType 0 counts as free. A vipType that is neither 0 nor CourseDetail.TYPE_VIP makes
     * both isFree and needVip false.
     */
    public boolean isFree() {
        return vipType == 0;
    }

    public boolean needVip() {
        return vipType == CourseDetail.TYPE_VIP;
    }

    public boolean isExampleClass() {
        return type == Album.ALBUM_TYPE_EXAMPLE_CLASS;
    }

    /**
     * Any non-zero signType counts as ongoing, not just one particular value.
     */
    public boolean isPunchOngoing() {
        return signType != 0;
    }
}
