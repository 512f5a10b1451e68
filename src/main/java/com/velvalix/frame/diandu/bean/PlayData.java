/*
 * Pairs a fixed play mode with a list of targets kept in the order addResData appends them.
 * getResData returns that list itself.
 */
package com.velvalix.frame.diandu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次播放的内容：播放方式与按顺序排列的点读区域(阅读器的标注对象)
 */
public class PlayData {

    private final PlayMode mode;
    private final List<Object> resData = new ArrayList<>();

    public PlayData(PlayMode mode) {
        this.mode = mode;
    }

    public PlayMode getMode() {
        return mode;
    }

    public void addResData(Object res) {
        resData.add(res);
    }

    public List<Object> getResData() {
        return resData;
    }
}
