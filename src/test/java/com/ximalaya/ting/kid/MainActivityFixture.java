package com.ximalaya.ting.kid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Shared setup for screen tests, as AppStartTest starts the app: WelcomeActivity hands on to
 * MainActivity, the splash video ends, and the user agrees to the privacy policy. Tests using it
 * take @Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages =
 * "com.tencent.mmkv"); bound services are real through surefire's argLine.
 */
public final class MainActivityFixture {

    private MainActivityFixture() {
    }

    /** MainActivity on the home tabs after the first start. */
    public static MainActivity start() {
        ScreenFixture.useThisApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        ShadowLooper.idleMainLooper();
        MainActivity main = ScreenFixture.startMainActivity(shadowOf(welcome).getNextStartedActivity());
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
        return main;
    }

    /** Idles the main looper until the condition holds (offline requests fail on worker threads); bounded. */
    public static boolean await(BooleanSupplier condition) {
        return ScreenFixture.await(condition);
    }
}
