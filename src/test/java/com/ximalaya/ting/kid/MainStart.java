package com.ximalaya.ting.kid;

import android.content.Intent;

import com.ximalaya.ting.kid.fragment.ScreenFixture;

/**
 * MainActivity started as AppStartTest starts it (for tests that use its @Config shadows; bound
 * services are real through surefire's argLine): the splash video ends, the user agrees to privacy.
 */
public final class MainStart {

    private MainStart() {
    }

    /** MainActivity started with this intent (null: a plain start), after splash and consent. */
    public static MainActivity start(Intent intent) {
        return ScreenFixture.startMainActivity(intent);
    }

    public static void idle() {
        ScreenFixture.idleOneSecond();
    }

    /** The text of the last toast (the app's toasts carry their own view), or null. */
    public static String lastToast() {
        return ScreenFixture.lastToastText();
    }
}
