package com.ximalaya.ting.kid.fragment.record;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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

    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void restoreBindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void startMain() throws Exception {
        // Navigator keeps the application of the first test that loaded it; point it at this one.
        java.lang.reflect.Field app = Navigator.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, TingApplication.getInstance());
        // A returning user: the child was made on the first-child page at an earlier start.
        haveChild();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The first start plays the splash video; the host has no video surface, so it reports
        // the end of the clip as the device's video view would (as AppStartTest does).
        VideoView splashVideo = main.findViewById(R.id.videoView);
        if (splashVideo != null && splashVideo.isShown()) {
            shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first start asks for privacy consent before anything else; the user agrees.
        agreeToPrivacy(main.getSupportFragmentManager());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
    }

    private static void agreeToPrivacy(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PrivacyPolicyDialog2) {
                ((PrivacyPolicyDialog2) fragment).getDialog().findViewById(R.id.button_positive).performClick();
            }
            agreeToPrivacy(fragment.getChildFragmentManager());
        }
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
        return settle();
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

    /** Polls (at most 10 s) until the condition holds, idling the main looper between checks. */
    protected boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Whether the screen shows the string with this resource id. */
    protected boolean shows(Fragment fragment, int stringRes) {
        String text = TingApplication.getAppContext().getString(stringRes);
        return texts(fragment.getView()).contains(text);
    }

    protected boolean waitForText(Fragment fragment, int stringRes) {
        return waitUntil(() -> fragment.getView() != null && shows(fragment, stringRes));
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
        Intent intent = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(main).getNextStartedActivity();
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
