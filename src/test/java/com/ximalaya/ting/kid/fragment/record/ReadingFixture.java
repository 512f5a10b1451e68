package com.ximalaya.ting.kid.fragment.record;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared setup for screen tests: the real app (as AppStartTest starts it) with MainActivity on
 * its home screen, past the first-start splash video and privacy consent. Servers are unreachable, so screens load
 * offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public abstract class ReadingFixture {

    protected MainActivity main;

    @Before
    public void startMain() throws Exception {
        // A returning user: the child was made on the first-child page at an earlier start.
        haveChild();
        main = ScreenFixture.startMainActivity(null);
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
    }

    /** The user has made a child on the first-child page, which saves it locally as this does. */
    protected static void haveChild() {
        Child child = new Child();
        child.setSex(Child.Sex.Male);
        TingApplication.getInstance().getServiceManager().getAccountService().addDefaultChild(child);
    }

    /** The topmost screen of this type on the activity's stack (a page may show child pages above it), or null. */
    protected <T> T shown(Class<T> type) {
        BaseFragment[] stack = main.getFragments();
        for (int i = stack.length - 1; i >= 0; i--) {
            if (type.isInstance(stack[i])) {
                return type.cast(stack[i]);
            }
        }
        return null;
    }

    /** Opens a screen the way the app's own startFragment calls do, and lets it settle. */
    protected BaseFragment open(Class<?> screen) {
        main.startFragment(new Intent(main, screen));
        settle();
        // On a busy machine the screen may not be on top after the settling steps; wait (bounded).
        waitUntil(() -> screen.isInstance(main.getTopFragment()));
        return main.getTopFragment();
    }

    /** Idles the main looper until background work has had its (bounded) chance; returns the top screen. */
    protected BaseFragment settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main.getTopFragment();
    }

    /** Polls (bounded) until the condition holds, idling the main looper between checks. */
    protected boolean waitUntil(BooleanSupplier condition) {
        return ScreenFixture.await(condition);
    }

    /** Whether the screen shows the string with this resource id. */
    protected boolean shows(Fragment fragment, int stringRes) {
        String text = TingApplication.getAppContext().getString(stringRes);
        return texts(fragment.getView()).contains(text);
    }

    /** Whether the screen shows one of the app's error states (network, slow, common). */
    protected boolean showsError(Fragment fragment) {
        int[] errors = {R.string.tips_network_abnormally,
                R.string.tips_common_error,
                R.string.tips_network_slow,
                R.string.main_network_broken};
        for (int error : errors) {
            if (fragment.getView() != null && shows(fragment, error)) {
                return true;
            }
        }
        return false;
    }

    protected boolean waitForError(Fragment fragment) {
        return waitUntil(() -> showsError(fragment));
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return ScreenFixture.nextStartedActivity(main);
    }

    protected static List<String> texts(View view) {
        return ScreenFixture.texts(view);
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
