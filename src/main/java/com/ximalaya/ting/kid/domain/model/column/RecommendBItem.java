/*
 * One block of a type-B home feed. The type string names the block, and each constant matches a
 * payload field of similar name: "theme" matches theme and "homeBg" matches homeBg. Nothing in
 * this class checks that type agrees with the payload that is set, so getters for other payloads
 * may return null.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

public class RecommendBItem {

    /**
     * "bigPic" goes with bigPicList, and "mostListen" goes with mostListens.
     */
    public static final String BANNER = "bigPic";
    public static final String MOST_LISTENER = "mostListen";
    //主题
    public static final String THEME = "theme";
    //首页背景
    public static final String HOME_BG = "homeBg";
    //首页分区
    public static final String HOME_PARTITION = "homePartition";

    /**
     * "tingList" goes with tingList. These are Strings, so comparisons against type need equals,
     * not ==.
     */
    public static final String TING_LIST = "tingList";

    private List<Banner> bigPicList;
    private List<FrequentlyPlaying> mostListens;
    private ThemeItem theme;
    private Partition homePartition;

    private HomeBg homeBg;
    private TingList tingList;
    /**
     * May hold any string, including one that matches no constant.
     */
    private String type;

    public List<Banner> getBigPicList() {
        return bigPicList;
    }

    public HomeBg getHomeBg() {
        return homeBg;
    }

    public Partition getHomePartition() {
        return homePartition;
    }

    public List<FrequentlyPlaying> getMostListens() {
        return mostListens;
    }

    public ThemeItem getTheme() {
        return theme;
    }

    public TingList getTingList() {
        return tingList;
    }

    public String getType() {
        return type;
    }

    public void setBigPicList(List<Banner> bigPicList) {
        this.bigPicList = bigPicList;
    }

    public void setHomeBg(HomeBg homeBg) {
        this.homeBg = homeBg;
    }

    public void setHomePartition(Partition homePartition) {
        this.homePartition = homePartition;
    }

    public void setMostListens(List<FrequentlyPlaying> mostListens) {
        this.mostListens = mostListens;
    }

    public void setTheme(ThemeItem theme) {
        this.theme = theme;
    }

    public void setTingList(TingList tingList) {
        this.tingList = tingList;
    }

    public void setType(String type) {
        this.type = type;
    }
}
