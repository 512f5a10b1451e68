package com.ximalaya.ting.kid.widget.lyric;

/**
 * 歌词页滚动状态
 */
public enum LyricScrollState {
    // 正常滚动
    NORMAL,

    // 拖动状态
    SEEKING
}
