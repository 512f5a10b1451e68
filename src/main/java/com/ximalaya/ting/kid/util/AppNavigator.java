/*
 * Turns debug broadcasts into in-app navigation and test settings. init registers, once, a
 * lifecycle callback that tracks the current MainActivity and a receiver for the
 * "com.ximalaya.test" action. Each received intent goes to handleJumpIntent. That method either
 * opens a pay-success screen, a web URL or a class by name through the tracked MainActivity, or
 * stores a key=value setting. Navigation therefore needs a live MainActivity.
 */
package com.ximalaya.ting.kid.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import java.util.Arrays;

public class AppNavigator {

    /**
     * Holds the newest created MainActivity. It is cleared only when that same instance is
     * destroyed, and the resume hook refills it from an older MainActivity that comes back to the
     * foreground.
     */
    private static MainActivity mainActivity;
    /**
     * Set by the first init call so that the callback and the receiver are registered only once
     * per process.
     */
    private static boolean initialized;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void registerActivityCallbacks(TingApplication application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity instanceof MainActivity) {
                    mainActivity = (MainActivity) activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A non-null reference is left alone here; this only refills it after the tracked
                // instance was destroyed while another MainActivity is still alive.
                if (mainActivity == null && activity instanceof MainActivity) {
                    mainActivity = (MainActivity) activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mainActivity == activity) {
                    mainActivity = null;
                }
            }
        });
    }

    /**
     * A "jumpPage" extra marks a navigation command and takes priority; "setValue" is read only
     * when it is absent. Unknown page types and setting keys are ignored. getMainActivity() may
     * return null here when no MainActivity is alive.
     */
    public static void handleJumpIntent(Context context, Intent intent) {
        String type = intent.getStringExtra("jumpPage");
        if (type != null) {
            switch (type) {
                case "paySuccess":
                    PayDialogActivity.startPaySuccess(getMainActivity());
                    break;
                case "toH5":
                    String url = intent.getStringExtra("url");
                    Navigator.openWebUrl(getMainActivity(), url);
                    break;
                case "toPage":
                    String fullClassName = intent.getStringExtra("className");
                    openPage(getMainActivity(), fullClassName);
                    break;
            }
        } else {
            String setValue = intent.getStringExtra("setValue");
            if (setValue != null) {
                // Expects key=value. "appLastOpenTime=" splits into only ["appLastOpenTime"]
                // because split drops trailing empty strings, and the length check below then
                // skips saving. Extra '=' signs produce more parts, and only the second part is
                // used.
                String[] split = setValue.split("=");
                JaltalorLog.debug("parseReceiver", setValue, Arrays.toString(split));
                String key = split[0];
                switch (key) {
                    case "appLastOpenTime":
                        if (split.length < 2)
                            break;
                        String value = split[1];
                        TestRecordStore.getInstance().saveLastOpenTime(value);
                        break;
                }
            }
        }
    }

    public static void init() {
        if (initialized)
            return;
        initialized = true;

        TingApplication application = TingApplication.getInstance();
        registerActivityCallbacks(application);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("DebugTAG", "onReceive() " + intent);

                handleJumpIntent(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ximalaya.test");
        // From API 33 the receiver is registered as not exported. Earlier versions instead require
        // senders to hold the package-scoped permission named below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter,
                    application.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Loads the class by its fully qualified name and picks the launch path by type. BaseFragment
     * subclasses go to MainActivity.startFragment in an Intent naming the class. Activity
     * subclasses are started normally, and any other class is only logged. An unknown name, or any
     * failure while starting, is caught and logged as a warning instead of propagating.
     */
    private static void openPage(MainActivity mainActivity, String fullClassName) {
        try {
            Class<?> aClass = Class.forName(fullClassName);
            if (BaseFragment.class.isAssignableFrom(aClass)) {
                Intent intent = new Intent(mainActivity, aClass);
                mainActivity.startFragment(intent);
            } else if (Activity.class.isAssignableFrom(aClass)) {
                Intent intent = new Intent(mainActivity, aClass);
                mainActivity.startActivity(intent);
            } else {
                Log.i("AppTest", "toPage else " + aClass);
            }
        } catch (Exception e) {
            Log.w("AppTest", "toPage", e);
        }
    }
}
