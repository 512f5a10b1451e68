/*
 * A read or play record, giving the resource it is about and when it occurred.
 */
package com.ximalaya.ting.kid.domain.model.record;

import com.ximalaya.ting.kid.domain.model.ResId;

/**
 * 阅读/播放记录
 */
public interface Record {

    ResId getResId();

    long getOccurTime();
}
