package com.ximalaya.ting.kid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared setup for screen tests, as AppStartTest starts the app: WelcomeActivity hands on to
 * MainActivity, the splash video ends, and the user agrees to the privacy policy. Tests using it
 * take @Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages =
 * "com.tencent.mmkv") and call bindRealServices/restoreBindServices around the class.
 */
public final class MainActivityFixture {

    private MainActivityFixture() {
    }

    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    public static void restoreBindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** MainActivity on the home tabs after the first start. */
    public static MainActivity start() {
        // Navigator keeps the application of the first test that loaded it; use this test's.
        try {
            java.lang.reflect.Field app = Navigator.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, TingApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main;
        try {
            main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(MainActivity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        VideoView splashVideo = main.findViewById(R.id.videoView);
        if (splashVideo != null && splashVideo.isShown()) {
            shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        agreeToPrivacy(main.getSupportFragmentManager());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
        return main;
    }

    private static void agreeToPrivacy(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PrivacyPolicyDialog2) {
                ((PrivacyPolicyDialog2) fragment).getDialog().findViewById(R.id.button_positive).performClick();
            }
            agreeToPrivacy(fragment.getChildFragmentManager());
        }
    }

    /** Idles the main looper until the condition holds (offline requests fail on worker threads); at most 300 rounds. */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
