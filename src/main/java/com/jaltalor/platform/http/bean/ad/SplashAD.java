/*
 * Holds one splash ad's click URL, background color and landscape and portrait image URLs, and
 * decides whether to show it again. shouldShow compares lastShowTime with the current clock in the
 * default time zone. It returns false while both times fall on the same local day.
 */
package com.jaltalor.platform.http.bean.ad;

import java.util.TimeZone;

/**
 * SplashAD（关于闪屏广告）
 */
public class SplashAD {

    /**
     * 点击跳转地址
     */
    private String actionUrl;
    /**
     * 广告底部背景颜色代码
     */
    private String backgroundColor;
    /**
     * 横屏广告图片Url
     */
    private String landADImgUrl;
    /**
     * Epoch milliseconds of the last show, set through setLastShowTime; zero or negative means
     * never shown, so shouldShow returns true.
     */
    private long lastShowTime;
    /**
     * 竖屏广告图片Url
     */
    private String verticalADImgUrl;

    private boolean isWithinSameDay(long a, long b, TimeZone timeZone) {
        long diff = a - b;
        // The 24-hour window rejects far-apart times early, then day indexes decide. Example: in
        // UTC+8, 23:00 and 01:00 the next day are two hours apart but have different day indexes,
        // so the result is false.
        return diff < 24L * 3600L * 1000L && diff > -24L * 3600L * 1000L && toLocalDayIndex(a, timeZone) == toLocalDayIndex(b, timeZone);
    }

    private long toLocalDayIndex(long epochMilliseconds, TimeZone timeZone) {
        // Shifts UTC millis by the zone's offset at that instant, then divides by 86,400,000 to
        // count local days.
        return (timeZone.getOffset(epochMilliseconds) + epochMilliseconds) / (24L * 3600 * 1000);
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getLandADImgUrl() {
        return landADImgUrl;
    }

    public String getVerticalADImgUrl() {
        return verticalADImgUrl;
    }

    public boolean shouldShow() {
        if (lastShowTime <= 0) {
            return true;
        }
        if (isWithinSameDay(lastShowTime, System.currentTimeMillis(), TimeZone.getDefault())) {
            return false;
        }
        return true;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setLandADImgUrl(String landADImgUrl) {
        this.landADImgUrl = landADImgUrl;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setVerticalADImgUrl(String verticalADImgUrl) {
        this.verticalADImgUrl = verticalADImgUrl;
    }
}
