/*
 * Immutable event carrying the index of the newly selected sentence.
 */
package com.velvalix.frame.diandu.event;

/**
 * 测评页切换了句子
 */
public class ChangePositionEvent {
    private final int position;

    public ChangePositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
