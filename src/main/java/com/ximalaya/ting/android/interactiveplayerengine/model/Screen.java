/*
 * Represents one page of a stage: its elements, its display window and a download flag.
 * StageEngine reads that flag to choose between showing the screen at once and requesting a load.
 * Its index and stage id are assigned by StageData.prepare, and its identity rests on those two
 * values alone.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

import java.util.Arrays;
import java.util.List;

public class Screen {
    private int screenIndex;                 // screen的顺序序号（下标）
    private List<Element> elements;          // 该screen的所有元素
    private int displayElementsCnt;          // 需要显示的元素数量
    private DisplayTime displayTime;         // 用于判断当前时间是否展示该screen
    private long stageId;                    // 所属stage的id
    private boolean isDownloaded;            // 该screen是否已下载完成
    
    /**
     * 判断两个页面是否同一个
     * <p>当以下两项完全相等时返回true</p>
     * <p>screenIndex</p>
     * <p>stageId</p>
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if ( other == null || getClass() != other.getClass() )
            return false;

        Screen screen = (Screen)other;
        // Element lists and display times are ignored, so two screens with the same index in the
        // same stage are equal.
        return screenIndex == screen.screenIndex && stageId == screen.stageId;
    }

    /**
     * Elements parsed without a window inherit the screen's own DisplayTime object, which lets
     * StageEngine.getDisplayElements treat them as shown for the whole screen.
     */
    public void fixElementsDisplayTimes() {
        if (elements == null)
            return;

        for (Element element: elements) {
            if (element.getDisplayTime() == null) {
                element.setDisplayTime(displayTime);
            }
        }
    }

    public int getDisplayElementsCnt() {
        return displayElementsCnt;
    }

    public DisplayTime getDisplayTime() {
        return displayTime;
    }

    public List<Element> getElements() {
        return elements;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public long getStageId() {
        return stageId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Arrays.hashCode(new Object[] {screenIndex, stageId});
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Unlike fixElementsDisplayTimes, this does not check elements for null, so the list must be
     * set. Clearing the flag lets onPlaybackTime report each element again.
     */
    public void resetElementsDisplayState() {
        for (Element element: elements) {
            element.setHasDisplay(false);
        }
    }

    public void setDisplayElementsCnt(int displayElementsCnt) {
        this.displayElementsCnt = displayElementsCnt;
    }

    public void setDisplayTime(DisplayTime displayTime) {
        this.displayTime = displayTime;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    @Override
    public String toString() {
        return "Screen{" +
                "screenIndex=" + screenIndex +
                ", isDownloaded=" + isDownloaded +
                '}';
    }
}
