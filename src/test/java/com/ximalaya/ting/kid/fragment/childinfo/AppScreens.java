package com.ximalaya.ting.kid.fragment.childinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Starts the real app's MainActivity as AppStartTest does and opens screens through its own entries. */
public final class AppScreens {

    private AppScreens() {
    }

    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    public static void restoreBindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Navigator keeps the application of the first test that loaded it in a static field; point it
     * at this test's application so the activities it starts are recorded here.
     */
    public static void useThisApplication() {
        try {
            java.lang.reflect.Field field = com.ximalaya.ting.kid.util.Navigator.class.getDeclaredField("app");
            field.setAccessible(true);
            field.set(null, TingApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** MainActivity after its first start (the 3 s splash video has played out). */
    public static MainActivity startMain() {
        useThisApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TingApplication.getAppContext(),
                        Uri.parse("android.resource://" + TingApplication.getAppContext().getPackageName() + "/2131755014")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The host has no video surface: the splash clip's end is reported as AppStartTest does.
        android.widget.VideoView splashVideo = activity.findViewById(com.miroria.pad.tingkid.R.id.videoView);
        if (splashVideo != null && splashVideo.isShown()) {
            shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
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
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The activity the app asked Android to start last (from the application context), or null. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity).getNextStartedActivity();
    }
}
