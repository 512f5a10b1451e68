package com.ximalaya.ting.kid.fragment.childinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

/** Starts the real app's MainActivity as AppStartTest does and opens screens through its own entries. */
public final class AppScreens {

    private AppScreens() {
    }

    /** Points Navigator at this test's application (see ScreenFixture.useThisApplication). */
    public static void useThisApplication() {
        ScreenFixture.useThisApplication();
    }

    /** MainActivity after its first start (splash video played out; the consent dialog stays open). */
    public static MainActivity startMain() {
        MainActivity activity = ScreenFixture.startPastSplash(null);
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
        return activity;
    }

    /** Opens a fragment the way the app's screens do (BaseActivity.startFragment) and returns the top fragment. */
    public static BaseFragment open(BaseActivity activity, Intent intent) {
        activity.startFragment(intent);
        idle();
        return activity.getTopFragment();
    }

    /** A fragment of this type shown in the activity's fragment manager (dialogs included), or null. */
    public static <T> T shown(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static void idle() {
        ScreenFixture.idleOneSecond();
    }

    /** The activity the app asked Android to start last (from the application context), or null. */
    public static Intent nextStarted(Activity activity) {
        return ScreenFixture.nextStartedActivity(activity);
    }
}
