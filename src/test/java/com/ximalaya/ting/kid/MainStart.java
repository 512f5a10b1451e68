package com.ximalaya.ting.kid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaltalor.platform.utils.ClickFilter;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * MainActivity started as AppStartTest starts it (for tests that use its @Config shadows and
 * bindRealServices): the splash video ends, the user agrees to privacy.
 */
public final class MainStart {

    private MainStart() {
    }

    /** MainActivity started with this intent (null: a plain start), after splash and consent. */
    public static MainActivity start(Intent intent) {
        useThisApplication();
        allowClicks();
        MainActivity activity = (intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent)).setup().get();
        ShadowLooper.idleMainLooper();
        VideoView splashVideo = activity.findViewById(R.id.videoView);
        if (splashVideo != null && splashVideo.isShown()) {
            shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        }
        idle();
        agreeToPrivacy(activity.getSupportFragmentManager());
        idle();
        return activity;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The text of the last toast (the app's toasts carry their own view), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(toast.getView(), texts);
        return String.join("", texts);
    }

    /**
     * Navigator keeps the application of the first test that loaded it in a static field; point
     * it at this test's application so what it starts is recorded here.
     */
    private static void useThisApplication() {
        try {
            java.lang.reflect.Field field = Navigator.class.getDeclaredField("app");
            field.setAccessible(true);
            field.set(null, TingApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** ClickFilter keeps the last passed click in a singleton; a fresh start has had none. */
    private static void allowClicks() {
        try {
            java.lang.reflect.Field field = ClickFilter.class.getDeclaredField("lastPassTime");
            field.setAccessible(true);
            field.setLong(ClickFilter.getInstance(), 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void agreeToPrivacy(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PrivacyPolicyDialog2) {
                ((PrivacyPolicyDialog2) fragment).getDialog().findViewById(R.id.button_positive).performClick();
            }
            agreeToPrivacy(fragment.getChildFragmentManager());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
