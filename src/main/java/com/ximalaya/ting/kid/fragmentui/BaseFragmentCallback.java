package com.ximalaya.ting.kid.fragmentui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Events the host BaseActivity hands to the top fragment of its stack, plus the fragment's own
 * "view" lifecycle. The input methods return true when the event is consumed.
 */
public interface BaseFragmentCallback {

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onTouchEvent(MotionEvent event);

    boolean onBackPressed();

    /**
     * Result of a fragment started with startFragmentForResult2.
     */
    void onFragmentResult(int requestCode, int resultCode, Intent data);

    void onStartView();

    void onResumeView();

    void onPauseView();

    void onStopView();
}
