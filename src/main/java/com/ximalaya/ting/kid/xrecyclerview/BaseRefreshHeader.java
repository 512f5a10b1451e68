package com.ximalaya.ting.kid.xrecyclerview;

import android.view.View;

/**
 * The pull-to-refresh header an XRecyclerView shows above its items. The list reports drags with
 * onMove and the end of a drag with releaseAction; the header keeps its own height and state.
 */
public interface BaseRefreshHeader {

    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 10;
    int STATE_REFRESHING = 20;
    int STATE_DONE = 30;

    /**
     * Grows or shrinks the header by a drag distance in pixels.
     */
    void onMove(float delta);

    /**
     * Called when the finger lifts; returns true when a refresh should start.
     */
    boolean releaseAction();

    void refreshComplete();

    void setState(int state);

    int getState();

    int getVisibleHeight();

    View getView();

    void destroy();
}
