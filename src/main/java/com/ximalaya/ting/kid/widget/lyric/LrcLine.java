/*
 * Holds one lyric line's source text, its measured height in pixels and the laid-out row it maps
 * to, with a state that starts as NORMAL.
 */
package com.ximalaya.ting.kid.widget.lyric;

import android.text.TextUtils;

/**
 * Raw row data
 */

public class LrcLine {
    // origin text
    private String text;
    // row data
    private LrcRow row;

    public int height;
    private LineState state = LineState.NORMAL;

    public LrcLine(String text) {
        this.height = 0;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public LrcRow getRow() {
        return row;
    }

    /**
     * False for null or empty text but true for whitespace, so a line holding only spaces still
     * counts as having text.
     */
    public Boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    public void setRow(LrcRow row) {
        this.row = row;
    }
}
