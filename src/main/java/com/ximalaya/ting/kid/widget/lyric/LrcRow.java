package com.ximalaya.ting.kid.widget.lyric;

/**
 * Lrc row data holder
 */

public class LrcRow implements Comparable<LrcRow> {

    /**
     * text
     */
    String text;

    /**
     * text height
     */
    float rowHeight;
    /**
     * row padding
     */
    float padding;

    /**
     * row draw Y position
     */
    float yPosition = 0.0F;

    /**
     * index in the list
     */
    int index;

    /**
     * index of the source line this row belongs to
     */
    int lineNumber;

    /**
     * whether is first part of a line, used for hiding characters
     */
    boolean firstOfLine;

    /**
     * Orders rows by their position in the laid-out list.
     */
    @Override
    public int compareTo(LrcRow another) {
        return index - another.index;
    }

    @Override
    public String toString() {
        return "LrcShowRow [data=" + text + ", rowHeight=" + rowHeight
                + ", rowPadding=" + padding + ", YPosition=" + yPosition
                + ", index=" + index + "]";
    }

    /**
     * padding is the line spacing added after this row when drawing. yPosition stays 0 until the
     * row is drawn.
     */
    public LrcRow(int index, int lineNumber, String text, float rowHeight, float padding) {
        this.text = text;
        this.rowHeight = rowHeight;
        this.padding = padding;
        this.index = index;
        this.lineNumber = lineNumber;
    }
}
