/*
 * Holds one recommendation entry: a string type plus five payload slots (banner list, home
 * partition list, most-listened list, one TingList and one ThemeItem), each reached through a
 * plain getter and setter with no checks or copying, so any slot that was never set reads as null.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

public class RecommendItem {
    /**
     * String constants defined beside the type field; nothing in this class compares them with it,
     * so getType returns whatever was set, including values outside these five, and null before
     * setType runs.
     */
    public static final String BANNER = "bigPic";
    public static final String THEME = "theme";
    public static final String TING_LIST = "tingList";
    public static final String MOST_LISTENER = "mostListen";
    public static final String HOME_PARTITION="homePartition";

    private String type;

    private List<Banner> bigPicList;
    private List<HomePartition> homePartitionList;
    private List<FrequentlyPlaying> mostListens;
    private TingList tingList;
    private ThemeItem theme;

    public List<Banner> getBigPicList() {
        return bigPicList;
    }

    public List<HomePartition> getHomePartitionList() {
        return homePartitionList;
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

    public void setHomePartitionList(List<HomePartition> homePartitionList) {
        this.homePartitionList = homePartitionList;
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
