/*
 * Holds the lyric view's display settings as public mutable fields with defaults, so callers can
 * assign fields directly or chain the setters, each of which stores one value and returns the same
 * instance. By default normal, highlighted and seeking lines share size 47, the centre line while
 * scrolling uses 67 and hint text 27. Line spacing and top and bottom padding default to 40, and
 * the side margins to 10. No setter checks its range, so zero or negative values are stored as
 * given.
 */
package com.ximalaya.ting.kid.widget.lyric;

import android.graphics.Color;

/**
 * 歌词样式
 */
public class LyricStyle {

    // 歌词间距
    public int lineSpacing = 40;

    // 歌词顶部留白
    public int paddingTop = 40;

    // 歌词底部留白
    public int paddingBottom = 40;

    // 歌词左侧边距
    public int marginLeft = 10;

    // 歌词右侧边距
    public int marginRight = 10;

    // 普通状态下歌词字号
    public int textSize = 47;

    // 高亮状态下歌词字号
    public int highlightTextSize = 47;

    // 拖动状态下歌词字号
    public int seekingTextSize = 47;

    // 滚动状态下中心歌词字号
    public int activeTextSize = 67;

    // 提示文字字号
    public int hintTextSize = 27;

    // 普通状态下歌词颜色
    public int textColor = Color.WHITE;

    // 高亮状态下歌词颜色
    public int highlightColor = Color.YELLOW;

    // 拖动状态下歌词颜色
    public int seekingColor = Color.YELLOW;

    // 非当前高亮歌词颜色
    public int dimColor = Color.GRAY;

    // 拖动状态下提示行的颜色
    public int indicatorColor = Color.WHITE;

    // 背景颜色
    public int backgroundColor = Color.GRAY;

    /**
     * Setters whose parameter is named sp cover text sizes and those named px cover padding and
     * spacing; either way the value is stored without conversion. The two side margins have no
     * setter and change only by field assignment.
     */
    public LyricStyle setSeekingTextSize(int sp) {
        this.seekingTextSize = sp;
        return this;
    }

    public LyricStyle setPaddingTop(int px) {
        this.paddingTop = px;
        return this;
    }

    public LyricStyle setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public LyricStyle setHighlightTextSize(int sp) {
        this.highlightTextSize = sp;
        return this;
    }

    public LyricStyle setActiveTextSize(int sp) {
        this.activeTextSize = sp;
        return this;
    }

    public LyricStyle setHighlightColor(int color) {
        this.highlightColor = color;
        return this;
    }

    public LyricStyle setLineSpacing(int px) {
        this.lineSpacing = px;
        return this;
    }

    public LyricStyle setSeekingColor(int color) {
        this.seekingColor = color;
        return this;
    }

    public LyricStyle setHintTextSize(int sp) {
        this.hintTextSize = sp;
        return this;
    }

    public LyricStyle setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public LyricStyle setTextSize(int sp) {
        this.textSize = sp;
        return this;
    }

    public LyricStyle setDimColor(int color) {
        this.dimColor = color;
        return this;
    }

    public LyricStyle setPaddingBottom(int px) {
        this.paddingBottom = px;
        return this;
    }

    public LyricStyle setIndicatorColor(int color) {
        this.indicatorColor = color;
        return this;
    }
}
