/*
 * Immutable event carrying whether the evaluation is now complete.
 */
package com.velvalix.frame.diandu.event;

/**
 * 测评完成状态变化
 */
public class ChangeTitleEvent {
    private final boolean completed;

    public ChangeTitleEvent(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }
}
