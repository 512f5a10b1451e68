/*
 * Holds one book: id, title, cover URL, summary, flags and star counts, with only a few of these
 * exposed through getters.
 */
package com.jaltalor.platform.http.bean.ort;

/**
 * 专辑bean
 */

public class ORTBook {
    private int id;
    private String title;
    private String frontCoverUrl;
    private String summary;//内容摘要
    private Object remark;
    private boolean isVip;
    private boolean isNew;
    private boolean isReview;
    private int typeId;
    private String rgb;
    private int acquiredStarCount; //已获取星总数
    private int starTotalCount; //总星数


    /**
     * Stars earned so far; together with getStarTotalCount it gives progress, e.g. 3 of 9.
     */
    public int getAcquiredStarCount() {
        return acquiredStarCount;
    }

    public String getFrontCoverUrl() {
        return frontCoverUrl;
    }

    public int getId() {
        return id;
    }

    public int getStarTotalCount() {
        return starTotalCount;
    }

    public int getTypeId() {
        return typeId;
    }

    public boolean isVip() {
        return isVip;
    }
}
