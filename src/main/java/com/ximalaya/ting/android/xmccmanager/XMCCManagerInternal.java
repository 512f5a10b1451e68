/*
 * Collects the settings used to launch AppActivity and passes them as Intent extras when enter
 * starts it, so setters and init must run before enter. The static helpers reach the running
 * AppActivity through VallefenActivity.getContext(). When no activity is current, most of them
 * broadcast an action (ACTION_SET_ORIENTATION, ACTION_EXIT, ACTION_HIDE_LOADING) through the
 * caller's Context, or log and do nothing if that context is null. The bundle name is static, so
 * every instance and the hot updater's default path share it.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import java.io.File;

import org.vallefen.javascript.AppActivity;
import org.vallefen.lib.VallefenActivity;

public class XMCCManagerInternal {

    /**
     * Static and shared by all instances; getDefaultSearchPath and enter both read it, and
     * setBundleName refuses to clear it.
     */
    private static String sBundleName = "cocoskidort";

    private static final String TAG = "XMCCManagerInternal";

    private String mNetworkClassFullName;
    private String mLoadingClassFullName;
    private String mDeviceId;
    private String mConfigJson;
    /**
     * Environment code sent to AppActivity as cc_env.
     */
    private int mEvn = 0;
    private boolean mHotUpdateEnable = true;
    private boolean mAutoHideLoading = false;
    /**
     * Landscape that follows the sensor unless setDefaultOrientation changes it.
     */
    private int mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    public XMCCManagerInternal() {
    }

    public static String version() {
        return "2.0.26";
    }

    public static String getBundleName() {
        return sBundleName;
    }

    /**
     * With no activity, the result is the relative path cccache/<bundle name>; the hot updater
     * prefixes it with the app files directory.
     */
    public static String getDefaultSearchPath() {
        AppActivity appActivity = (AppActivity) VallefenActivity.getContext();
        if (appActivity == null) {
            return "cccache" + File.separator + sBundleName;
        } else {
            return appActivity.getDefaultSearchPath();
        }
    }

    public static String getResBundleName() {
        return "";
    }

    /**
     * Returns null, after logging, when no activity is current.
     */
    public static String getSceneConfig() {
        Context context = VallefenActivity.getContext();
        if (context == null) {
            Log.e(TAG, "getSceneConfig context empty!");
            return null;
        }

        AppActivity appActivity = (AppActivity) context;
        return appActivity.getSceneConfig();
    }

    /**
     * Unlike the Context overload, this form has no broadcast fallback and silently does nothing
     * when no activity is current.
     */
    public static void hideNativeLoading() {
        AppActivity appActivity = (AppActivity) VallefenActivity.getContext();
        if (appActivity == null) {
            return;
        }
        appActivity.hideNativeLoading();
    }

    public static void runJS(Context context, String script) {
        Js.eval(context, script);
    }

    public static void runJSCallback(Context context, String funcName, Object... arguments) {
        Js.call(context, funcName, arguments);
    }

    /**
     * Applied directly on the running activity; otherwise it is broadcast with the value under the
     * extra "orientation".
     */
    public static void setOrientation(Context context, int orientation) {
        AppActivity appActivity = (AppActivity) VallefenActivity.getContext();
        if (appActivity == null) {
            if (context == null) {
                Log.e(TAG, "setOrientation context empty!");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_SET_ORIENTATION");
            intent.putExtra("orientation", orientation);
            context.sendBroadcast(intent);
            return;
        }
        appActivity.setOrientation(orientation);
    }

    /**
     * Every field is read at this moment, so later setter calls do not affect an activity that has
     * already been started.
     */
    public void enter(Activity activity) {
        Intent intent = new Intent(activity, AppActivity.class);
        intent.putExtra("cc_bundle_name", sBundleName);
        intent.putExtra("cc_network_impl", this.mNetworkClassFullName);
        intent.putExtra("cc_loading_impl", this.mLoadingClassFullName);
        intent.putExtra("cc_device_id", this.mDeviceId);
        intent.putExtra("cc_env", this.mEvn);
        intent.putExtra("cc_hotupdate_flag", this.mHotUpdateEnable);
        intent.putExtra("cc_auto_hide_loading", this.mAutoHideLoading);
        intent.putExtra("ccconfig", this.mConfigJson);
        intent.putExtra("cc_default_orientation", this.mDefaultOrientation);
        activity.startActivity(intent);
    }

    /**
     * Ends the running activity directly, or broadcasts ACTION_EXIT when none is current.
     */
    public void exit(Context context) {
        AppActivity appActivity = (AppActivity) VallefenActivity.getContext();
        if (appActivity == null) {
            if (context == null) {
                Log.e(TAG, "exit context empty!");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_EXIT");
            context.sendBroadcast(intent);
            return;
        }
        appActivity.exit();
    }

    /**
     * Sets four of the launch fields in one call; each also has its own setter, and whichever runs
     * last wins.
     */
    public void init(String networkClassFullName, String loadingClassFullName, String deviceId,
        String config) {
        Log.d(TAG, "deviceId = " + deviceId + ", config = " + config);
        this.mNetworkClassFullName = networkClassFullName;
        this.mLoadingClassFullName = loadingClassFullName;
        this.mDeviceId = deviceId;
        this.mConfigJson = config;
    }

    public void setAutoHideLoading(boolean flag) {
        this.mAutoHideLoading = flag;
    }

    /**
     * Null or empty names are ignored, keeping the previous static value.
     */
    public void setBundleName(String name) {
        if (name == null || name.length() < 1) {
            return;
        }
        sBundleName = name;
    }

    public void setConfigJson(String json) {
        this.mConfigJson = json;
    }

    public void setDefaultOrientation(int orientation) {
        this.mDefaultOrientation = orientation;
    }

    public void setDeviceId(String id) {
        this.mDeviceId = id;
    }

    public void setEnv(int env) {
        this.mEvn = env;
    }

    public void setHotUpdateEnable(boolean flag) {
        this.mHotUpdateEnable = flag;
    }

    public void setLoadingClassFullName(String loadingClassFullName) {
        this.mLoadingClassFullName = loadingClassFullName;
    }

    public void setNetworkClassFullName(String networkClassFullName) {
        this.mNetworkClassFullName = networkClassFullName;
    }

    /**
     * Same as hideNativeLoading(), but it falls back to broadcasting ACTION_HIDE_LOADING when no
     * activity is current.
     */
    public static void hideNativeLoading(Context context) {
        AppActivity appActivity = (AppActivity) VallefenActivity.getContext();
        if (appActivity == null) {
            if (context == null) {
                Log.e(TAG, "hideNativeLoading context empty!");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_HIDE_LOADING");
            context.sendBroadcast(intent);
            return;
        }

        appActivity.hideNativeLoading();
    }
}
