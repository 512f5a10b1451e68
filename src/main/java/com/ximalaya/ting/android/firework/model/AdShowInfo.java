package com.ximalaya.ting.android.firework.model;

/**
 * One recorded ad show, a row of firework_show_info.
 */
public class AdShowInfo {
    public int adId;
    public long showTime;
    public String destUrl;
    public String resMd5;
    public int resType;
}
