/*
 * Stores app settings in a private SharedPreferences file named ting_configs behind a single,
 * lazily created instance. init must run before any getter or setter, because prefs and the editor
 * are only set there. Each put commits synchronously and then notifies every registered listener.
 * Typed helpers map settings such as download quality and privacy state to stored ints and
 * booleans, each with its own default.
 */
package com.ximalaya.ting.kid.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;
import com.ximalaya.ting.kid.data.web.IConfigService;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConfigService implements IConfigService {
    private static final String KEY_CONTINUE_BREAKING_LISTENING = "KEY_CONTINUE_BREAKING_LISTENING";
    public static final String KEY_ALLOW_DOWNLOAD_DATA = "KEY_ALLOW_DOWNLOAD_DATA";
    public static final String KEY_ALLOW_MOBILE_DATA = "KEY_ALLOW_MOBILE_DATA";
    private static final String KEY_PERSONALIZED_SERVICE = "KEY_PERSONALIZED_SERVICE";
    private static final String KEY_MODE_TIME_STAMP = "KEY_MODE_TIME_STAMP";
    private static final String KEY_LAUNCH_AUTO_PLAY = "KEY_LAUNCH_AUTO_PLAY";
    private static final String KEY_SCREEN_ORIENTATION = "KEY_SCREEN_ORIENTATION";
    private static final String KEY_DOWNLOAD_QUALITY = "KEY_DOWNLOAD_QUALITY";
    private static final String KEY_PRIVACY_GRANT_STATE = "KEY_PRIVACY_GRANT_STATE";
    private SharedPreferences prefs;
    /**
     * One shared editor serves all writes, and the put methods are synchronized so that two writes
     * never interleave on it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * A set, so registering the same listener twice still gives one notification per change.
     */
    private Set<OnConfigChangedListener> listeners;
    private Context appContext;

    private ConfigService() {
        listeners = new HashSet<>();
    }

    public static ConfigService getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context appContext) {
        // A second call returns here, so the first context passed in is the one that stays.
        if (this.appContext != null) {
            return;
        }
        this.appContext = appContext.getApplicationContext();
        prefs = appContext.getSharedPreferences("ting_configs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isModeTimeValid() {
        long time = System.currentTimeMillis();
        long timeStamp = getLong(KEY_MODE_TIME_STAMP);
        // A stamp of 0, whether never set or cleared by updateModeTimeStamp(false), makes the
        // difference the whole current epoch time, far above 12 hours, so the result is invalid. A
        // stamp saved 3 hours ago gives a result of valid.
        return time - timeStamp < TimeUnit.HOURS.toMillis(12);
    }

    public boolean isAllowMobileData() {
        return getBoolean(KEY_ALLOW_MOBILE_DATA, false);
    }

    public boolean isAllowDownloadData() {
        return getBoolean(KEY_ALLOW_DOWNLOAD_DATA, false);
    }

    public synchronized void putInt(String key, int value) {
        // commit writes on the calling thread before the listeners run, so listeners that read the
        // value see the new one.
        prefsEditor.putInt(key, value).commit();
        // Listeners are told about every key change and are not told which key changed.
        notifyConfigChanged();
    }

    public synchronized void putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value).commit();
        notifyConfigChanged();
    }

    public synchronized void putLong(String key, long value) {
        prefsEditor.putLong(key, value).commit();
        notifyConfigChanged();
    }

    public synchronized int getInt(String key) {
        return getInt(key, 0);
    }

    public synchronized int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public synchronized long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public synchronized boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public synchronized void addListener(OnConfigChangedListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void updateModeTimeStamp(boolean save) {
        // Passing false stores 0, which isModeTimeValid always treats as expired.
        long ts = 0;
        if (save) {
            ts = System.currentTimeMillis();
        }
        putLong(KEY_MODE_TIME_STAMP, ts);
    }

    public void setContinueBreakingListening(boolean enable) {
        putBoolean(KEY_CONTINUE_BREAKING_LISTENING, enable);
    }

    public boolean isContinueBreakingListening() {
        // Defaults to true when the user has never set it.
        return getBoolean(KEY_CONTINUE_BREAKING_LISTENING, true);
    }

    public void setDownloadQuality(DownloadQuality quality) {
        // Stored as the enum ordinal, so reordering the DownloadQuality constants would change the
        // meaning of values already saved.
        putInt(KEY_DOWNLOAD_QUALITY, quality.ordinal());
    }

    public DownloadQuality getDownloadQuality() {
        // An unset key reads as 0, which maps to AUTO.
        return DownloadQuality.values()[getInt(KEY_DOWNLOAD_QUALITY)];
    }

    @Override
    public int getQuality() {
        // HIGH gives 1 and STANDARD gives 0. AUTO gives 1 only when NetworkUtils reports network
        // type 1, and 0 otherwise.
        switch (getDownloadQuality()) {
            case HIGH:
                return 1;
            case AUTO:
                if (1 == NetworkUtils.getNetworkType(appContext)) {
                    return 1;
                } else {
                    return 0;
                }

            case STANDARD:
                return 0;
        }
        // Needed by the compiler, since each of the three constants already returns inside the
        // switch.
        return 0;
    }

    /**
     * Records that the onboarding guide has been seen.
     */
    public void markGuideShown() {
        putBoolean("guide_shown", true);
    }

    public void setLaunchAutoPlay(boolean autoPlay) {
        putBoolean(KEY_LAUNCH_AUTO_PLAY, autoPlay);
    }

    public boolean isLaunchAutoPlay() {
        // Auto play at launch is on unless it has been turned off.
        return getBoolean(KEY_LAUNCH_AUTO_PLAY, true);
    }

    public void setAllowMobileData(boolean allow) {
        putBoolean(KEY_ALLOW_MOBILE_DATA, allow);
    }

    public void setAllowDownloadData(boolean allow) {
        putBoolean(KEY_ALLOW_DOWNLOAD_DATA, allow);
    }

    public void setPersonalizedService(boolean allow) {
        putBoolean(KEY_PERSONALIZED_SERVICE, allow);
    }

    @Override
    public boolean isPersonalizedServiceAllowed() {
        // Also defaults to allowed when never set.
        return getBoolean(KEY_PERSONALIZED_SERVICE, true);
    }

    public int getMaxChildCount() {
        return 5;
    }

    public void setScreenOrientation(int orientation) {
        putInt(KEY_SCREEN_ORIENTATION, orientation);
    }

    public int getScreenOrientation() {
        return getInt(KEY_SCREEN_ORIENTATION, 0);
    }

    private synchronized void notifyConfigChanged() {
        // Runs on the writer's thread while holding this service's lock, so a listener that calls
        // back into a getter re-enters the same lock.
        for (OnConfigChangedListener listener : listeners) {
            listener.onConfigChanged();
        }
    }

    public void setPrivacyGrantState(PrivacyService.PrivacyGrantStateListener.PrivacyGrantState state) {
        putInt(KEY_PRIVACY_GRANT_STATE, state.ordinal());
    }

    public PrivacyService.PrivacyGrantStateListener.PrivacyGrantState getPrivacyGrantState() {
        // An unset key falls back to UNSET's ordinal rather than to 0.
        return PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.values()[getInt(KEY_PRIVACY_GRANT_STATE,
                PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.UNSET.ordinal())];
    }

    public interface OnConfigChangedListener {
        void onConfigChanged();
    }

    public enum DownloadQuality {
        AUTO, STANDARD, HIGH
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static class InstanceHolder {
        static final ConfigService instance = new ConfigService();
    }

}
