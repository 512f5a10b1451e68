/*
 * Root of a parsed stage: identity fields, the ordered list of screens and an audio URL.
 * StageEngine builds it from JSON and calls prepare() once before use, which numbers the screens
 * and fills missing element display times. The engine then indexes the screen list directly by
 * screen index.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StageData {
    private long stageId;                    // stage的id
    private String stageType;                // stage的类型
    private int version;                     // 版本号
    private int startScreenNum;              // 第一个screen
    private int screenCnt;                   // screen数量
    /**
     * A new StageData starts with an empty list, which is what StageEngine falls back to when
     * parsing fails.
     */
    private List<Screen> screens = new ArrayList<>();             // 所有的screen
    private String audioUrl;                 // 音频资源地址

    /**
     * 判断两个stage是否相同
     * <p>当以下5项属性完全相等时返回true</p>
     * <p>version</p>
     * <p>screenCnt</p>
     * <p>stageId</p>
     * <p>stageType</p>
     * <p>audioUrl</p>
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if ( other == null || getClass() != other.getClass() )
            return false;

        StageData stageData = (StageData)other;
        // Screens themselves are not compared; stageType and audioUrl must be non-null on this
        // object.
        return version == stageData.version && screenCnt == stageData.screenCnt
                && stageId == stageData.stageId
                && stageType.equals(stageData.stageType)
                && audioUrl.equals(stageData.audioUrl);
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getScreenCnt() {
        // Counts the screens list rather than reading the screenCnt field, which only equals and
        // hashCode use.
        return getScreens().size();
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public long getStageId() {
        return stageId;
    }

    public String getStageType() {
        return stageType;
    }

    public int getStartScreenNum() {
        return startScreenNum;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {version, stageType, screenCnt, audioUrl, stageId});
    }

    /**
     * Display times are filled first. Then each screen takes its list position as its index (3
     * screens become 0, 1, 2, overwriting any parsed index), has its elements' hasDisplay cleared,
     * and receives this stage's id, which Screen.equals relies on.
     */
    public void prepare() {
        if (screens == null)
            return ;

        for (Screen screen: screens) {
            screen.fixElementsDisplayTimes();
        }

        for (int i = 0; i < getScreenCnt(); i ++) {
            Screen screen = getScreens().get(i);
            screen.setScreenIndex(i);
            screen.resetElementsDisplayState();
            screen.setStageId(stageId);
        }
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setScreens(List<Screen> screens) {
        this.screens = screens;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public void setStageType(String stageType) {
        this.stageType = stageType;
    }

    public void setStartScreenNum(int startScreenNum) {
        this.startScreenNum = startScreenNum;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
