package com.ximalaya.ting.kid.baseutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.jaltalor.platform.utils.AppContext;
import com.ximalaya.ting.kid.baseutils.channel.BubugaoChannel;
import com.ximalaya.ting.kid.baseutils.channel.ChannelConfig;
import com.ximalaya.ting.kid.baseutils.channel.HdLenovoChannel;
import com.ximalaya.ting.kid.baseutils.channel.XiaoduChannel;

/**
 * Device and channel flags. The channel is set once at start from BaseParamsProvider; the
 * low-end flag is set by the device-level task. Hardware flags read Build and the package
 * manager's system features.
 */
public class DeviceUtils {

    private static volatile String channel = "";

    private static volatile boolean lowEndDevice;

    public static void setChannel(String c) {
        channel = c == null ? "" : c;
    }

    public static void setLowEndDevice(boolean low) {
        lowEndDevice = low;
    }

    public static boolean isLowEnd() {
        return lowEndDevice;
    }

    public static boolean isLowEndDevice() {
        return lowEndDevice;
    }

    /**
     * Pad editions are published on channels named "hd...", e.g. "hdQQyyb" or "hdLenovo".
     */
    public static boolean isPad() {
        return channel.startsWith("hd");
    }

    /**
     * A screen whose smallest side is at least 600dp.
     */
    public static boolean isTablet() {
        Context context = AppContext.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isSmallScreen() {
        Context context = AppContext.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isHuaweiDevice() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return isHuaweiDevice();
    }

    /**
     * BBK (Bubugao) hardware, or the Bubugao channel.
     */
    public static boolean isBbkDevice() {
        return "BBK".equalsIgnoreCase(Build.MANUFACTURER) || "BBK".equalsIgnoreCase(Build.BRAND)
                || channel.toLowerCase().contains("bubugao");
    }

    /**
     * "xiaoai" for the Xiaoai channels, otherwise "pad" or "phone" by edition.
     */
    public static String getDeviceType() {
        if (channel.toLowerCase().contains("xiaoai")) {
            return "xiaoai";
        }
        return isPad() ? "pad" : "phone";
    }

    /**
     * The app is preinstalled on partner hardware (Bubugao, Xiaodu, Lenovo) when its channel is one
     * of the preload channel configs.
     */
    private static boolean isPartnerChannel() {
        ChannelConfig[] configs = {new BubugaoChannel(), new XiaoduChannel(), new HdLenovoChannel()};
        for (ChannelConfig config : configs) {
            if (config.getChannelName().equals(channel) || config.getPreloadName().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Partner hardware updates the app through its own store.
     */
    public static boolean isUpdateAllowed() {
        return !isPartnerChannel();
    }

    public static boolean isPushDisabled() {
        return isPartnerChannel();
    }

    public static boolean isRestricted() {
        return isPartnerChannel();
    }

    public static boolean isTrackingDisabled() {
        return isPartnerChannel();
    }

    public static boolean isCustomerCareVisible() {
        return !isPartnerChannel();
    }

    private static boolean hasFeature(String feature) {
        Context context = AppContext.getContext();
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }

    public static boolean isVoiceInputUnsupported() {
        return !hasFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static boolean isScanQrCodeSupported() {
        return hasFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Taking an avatar photo needs a camera.
     */
    public static boolean isAvailable() {
        return hasFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Reverse orientations are only offered where an accelerometer can report them.
     */
    public static boolean isReverseMachine() {
        return hasFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    /**
     * Without a system WebView, pages open in an external browser.
     */
    public static boolean shouldOpenUrlExternally() {
        return !hasFeature(PackageManager.FEATURE_WEBVIEW);
    }

    public static boolean isLowMemoryDevice() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * Before Android 6 permissions are granted at install time.
     */
    public static boolean isPermissionCheckSkipped() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isPermissionTipsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From Android 8 a foreground service must keep its notification.
     */
    public static boolean needsPersistentNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * A release ("user") system build not signed with test keys keeps the platform's TLS and
     * WebView defaults.
     */
    public static boolean isSecureMode() {
        return "user".equals(Build.TYPE) && (Build.TAGS == null || !Build.TAGS.contains("test-keys"));
    }

    public static boolean isKillOnExitEnabled() {
        return lowEndDevice;
    }

    public static boolean isX5Disabled() {
        return lowEndDevice;
    }

    public static boolean isBgmChooserHidden() {
        return lowEndDevice;
    }

    public static boolean shouldHidePlayProgress() {
        return lowEndDevice;
    }

    /**
     * Low-end devices, or animations switched off in the system settings.
     */
    public static boolean shouldDisableAnimation() {
        if (lowEndDevice) {
            return true;
        }
        Context context = AppContext.getContext();
        return context != null && Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    public static boolean isAnimationDisabled() {
        return shouldDisableAnimation();
    }

    /**
     * Low-end devices show the native text intro instead of the web page.
     */
    public static boolean useNativeIntro() {
        return lowEndDevice;
    }

    public static boolean prefersTextIntro() {
        return lowEndDevice;
    }

    public static boolean isTextIntroEnabled() {
        return lowEndDevice;
    }

    private DeviceUtils() {
    }
}
