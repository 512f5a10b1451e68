/*
 * Immutable event carrying one of the three state constants below.
 */
package com.velvalix.frame.diandu.event;

/**
 * 网络状态提示事件：1 继续播放，2 退出播放，0 网络变化需重新检查
 */
public class WifiStateChangeEvent {

    public static final int STATE_CHANGED = 0;
    public static final int STATE_CONTINUE = 1;
    public static final int STATE_EXIT = 2;

    /**
     * Any int is accepted; the constructor does not check it against the constants.
     */
    private final int state;

    public WifiStateChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
