/*
 * Static entry points that wire the app into FireworkManager and FireworkAgent. init builds the
 * delegate and the request provider, sets the manager's scene type from the test-mode log level,
 * then initializes the manager with the app id. The other methods forward activity and fragment
 * visibility changes to the library, and syncFireworkData asks the manager to send its init call.
 */
package com.ximalaya.ting.kid.firework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.FireworkAgent;
import com.ximalaya.ting.android.firework.FireworkFacade;
import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.system.test.TestModeConfig;

import okhttp3.OkHttpClient;

public class FireworkEngine {

    public static void init(Context context, int appId, OkHttpClient client, String channel) {
        FireworkDelegate delegate = new FireworkDelegate(context);
        FireworkRequestProvider requestProvider =
                new FireworkRequestProvider(context, client, WebServiceClient.getInstance(), channel);
        FireworkManager.getInstance().setSceneType(TestModeConfig.getInstance().getLogLevel());
        FireworkManager.getInstance().init(context,
                delegate,
                requestProvider,
                appId
        );
    }

    /**
     * Reports the activity to the manager through onPageHide; detachActivity below uses
     * onPageShow.
     */
    public static void attachActivity(Activity activity) {
        FireworkManager.getInstance().onPageHide(activity);
    }

    public static void detachActivity(Activity activity) {
        FireworkManager.getInstance().onPageShow(activity);
    }

    /**
     * Calls onPageResume only while FireworkFacade reports an active firework, and returns whether
     * it did. When no firework is active, it returns false and the manager is not notified.
     */
    public static boolean tryShow(Activity activity) {
        if (FireworkFacade.hasActiveFirework()) {
            FireworkManager.getInstance().onPageResume(activity);
            return true;
        }
        return false;
    }

    public static void setFragmentVisible(Fragment fragment, boolean visible) {
        FireworkAgent.setFragmentVisible(fragment, visible);
    }

    public static void bindFragment(Fragment fragment) {
        FireworkAgent.onFragmentVisible(fragment);
    }

    public static void unbindFragment(Fragment fragment) {
        FireworkAgent.onFragmentHidden(fragment);
    }

    /**
     * Passing blocked as true marks the fragment hidden for the library, independent of
     * setFragmentVisible.
     */
    public static void setFragmentBlocked(Fragment fragment, boolean blocked) {
        FireworkAgent.setFragmentHidden(fragment, blocked);
    }

    public static void syncFireworkData() {
        Log.d("FireworkEngin", "sync firework data...");
        FireworkManager.getInstance().sendInit();
    }

}
