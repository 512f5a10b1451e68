/*
 * Holds one displayable item of a screen: its type, resource URLs, layer and display window. It
 * also carries the runtime flag hasDisplay, which StageEngine sets once the item has been
 * reported. Its window may be the very DisplayTime object of its screen, assigned by
 * Screen.fixElementsDisplayTimes when none was parsed.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

import java.util.Arrays;

public class Element {
    private String type;                   // 元素的类型
    private String url;                    // 该元素的资源
    private String previewUrl;             // 预览图url
    private int zIndex;                    // 层级
    private DisplayTime displayTime;       // 用于判断当前时间是否展示该元素
    /**
     * Runtime state, not part of equals or hashCode; cleared by resetElementsDisplayState and
     * getDisplayElements.
     */
    private boolean hasDisplay;            // 元素是否已经展示
    private String chineseText;            // 中文文本
    
    /**
     * 判断两个元素是否相等
     * <p>当以下五项完全相等时返回true</p>
     * <p>type</p>
     * <p>url</p>
     * <p>previewUrl</p>
     * <p>zIndex</p>
     * <p>displayTime</p>
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if ( other == null || getClass() != other.getClass() )
            return false;

        Element element = (Element)other;
        // Calls equals on this object's type, url, previewUrl and displayTime, so these must be
        // non-null for the comparison to return a result.
        return zIndex==element.zIndex && type.equals(element.type)
                && url.equals(element.url)
                && previewUrl.equals(element.previewUrl)
                && displayTime.equals(element.displayTime);
    }

    public String getChineseText() {
        return chineseText;
    }

    public DisplayTime getDisplayTime() {
        return displayTime;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getzIndex() {
        return zIndex;
    }

    public boolean hasDisplay() {
        return hasDisplay;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal elements hash alike; zIndex
        // is boxed into the array.
        return Arrays.hashCode(new Object[] {type, url, previewUrl, zIndex, displayTime});
    }

    /**
     * Returns this so the call can be chained, unlike the other setters.
     */
    public Element setChineseText(String chineseText) {
        this.chineseText = chineseText;
        return this;
    }

    public void setDisplayTime(DisplayTime displayTime) {
        this.displayTime = displayTime;
    }

    public void setHasDisplay(boolean hasDisplay) {
        this.hasDisplay = hasDisplay;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public String toString() {
        return "Element{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", zIndex=" + zIndex +
                ", displayTime=" + displayTime +
                ", hasDisplay=" + hasDisplay +
                ", chineseText='" + chineseText + '\'' +
                '}';
    }
}
