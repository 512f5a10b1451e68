/*
 * Record of a user's playback in one course media: who played it, which resource, the position
 * reached and a completion flag. All fields are final and set once in the constructor.
 */
package com.ximalaya.ting.kid.domain.model.course;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.UserId;

/**
 * 课程播放记录: where a user got to in one course media, and whether it was completed.
 */
public class CourseMediaRecord {

    private final UserId userId;
    private final ResId resId;
    private final int position;
    private final boolean complete;

    /**
     * No argument is checked, so null ids are stored as given. complete is not derived from
     * position.
     */
    public CourseMediaRecord(UserId userId, ResId resId, int position, boolean complete) {
        this.userId = userId;
        this.resId = resId;
        this.position = position;
        this.complete = complete;
    }

    public UserId getUserId() {
        return userId;
    }

    public ResId getResId() {
        return resId;
    }

    public int getPosition() {
        return position;
    }

    public boolean isComplete() {
        return complete;
    }
}
