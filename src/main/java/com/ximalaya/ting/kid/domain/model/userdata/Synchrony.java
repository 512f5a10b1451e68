package com.ximalaya.ting.kid.domain.model.userdata;

public abstract class Synchrony {

    /**
     * syncState starts at 0, which is neither STATE_SYNC nor STATE_OUT_OF_SYNC, until it is
     * assigned.
     */
    public static final int STATE_SYNC = 1;
    public static final int STATE_OUT_OF_SYNC = 2;

    /**
     * 记录发生时间。
     */
    public final long occurTime = System.currentTimeMillis();

    /**
     * 标识当前记录同步状态。
     * 1. {@link Synchrony#STATE_SYNC} 已同步。
     * <p>
     * 2. {@link Synchrony#STATE_OUT_OF_SYNC} 未同步。
     */
    public int syncState;
}
