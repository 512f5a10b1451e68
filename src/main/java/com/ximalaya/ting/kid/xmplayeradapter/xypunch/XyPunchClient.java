/*
 * Client side of the daily listening punch. It reaches XyPunchService only through player env keys
 * and a shared multi-process MMKV store. Requests go out through putEnv on the PlayerHandle that
 * PlayerHelper delivers after the singleton is built. Results come back as ENV_PUNCH_STATE
 * changes, which are parsed into a PunchActivity.Punch and handed to the XyPunchListener with the
 * resumed activity. init must run before getPlayTime can read the store and before resumed
 * activities are tracked.
 */
package com.ximalaya.ting.kid.xmplayeradapter.xypunch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaltalor.platform.http.bean.punch.PunchActivity;
import com.jaltalor.platform.utils.GsonHelper;
import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.model.Env;

import java.lang.ref.WeakReference;

public class XyPunchClient {

    private PlayerHandle playerHandle;
    private MMKV store;
    private XyPunchListener listener;
    private WeakReference<Activity> currentActivity;
    private PunchActivity.Punch pendingPunch;
    private int activityCount = 0;
    private boolean pendingDialog = false;

    /**
     * Until PlayerHelper calls this, playerHandle is null, and addPlayTime, requestPunchAgain and
     * startPunch silently do nothing.
     */
    private final PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle handle) {
            playerHandle = handle;
            playerHandle.addEnvListener(envListener);
        }
    };


    /**
     * The punch arrives as a string made by GsonHelper.toJson on the service side and is parsed with GsonHelper.fromJson.
     * With no listener the event is dropped. With no resumed activity the dialog is held until the
     * next resume. Parse errors are logged and swallowed.
     */
    private final EnvListener envListener = new EnvListener() {
        @Override
        public void onEnvChanged(String key, Env env) {
            super.onEnvChanged(key, env);
            Logger2.log("XyPunchClient", "onEnvChanged() called with: key = [" + key + "], env = [" + env + "]");
            if (listener != null) {
                if (XyPunchConstant.ENV_PUNCH_STATE.equals(key)) {
                    try {
                        String punchString = (String) env.getProperty(XyPunchConstant.ENV_PUNCH_STATE);
                        pendingPunch = GsonHelper.fromJson(punchString, PunchActivity.Punch.class);
                        Logger2.log("XyPunchClient", "onEnvChanged: onShowPunchDialog ");
                        // currentActivity is null between a pause and the next resume, and the
                        // activity it refers to may already have been collected.
                        if (currentActivity != null && currentActivity.get() != null) {
                            listener.onShowPunchDialog(currentActivity.get(), pendingPunch);
                        } else {
                            pendingDialog = true;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    };

    private XyPunchClient() {
        PlayerHelper.getInstance().addListener(playerHandleCreatedListener);
    }

    public static XyPunchClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * ENV_PLAY_TIME carries the duration as decimal text. The service parses it, adds it to
     * today's play time and then removes the key.
     */
    public void addPlayTime(long duration) {
        if (playerHandle != null) {
            Logger2.log("XyPunchClient", "addPlayTime() called with: duration = [" + duration + "]");
            playerHandle.putEnv(XyPunchConstant.ENV_PLAY_TIME, String.valueOf(duration));
        }
    }

    public void requestPunchAgain() {
        if (playerHandle != null) {
            // The value is empty because only the key change matters. The service reacts by
            // rejoining its current activity.
            playerHandle.putEnv(XyPunchConstant.ENV_PUNCH_AGAIN, "");
        }
    }

    /**
     * Reads the play time the service mirrors under the same MMKV ID. If init has not run, store
     * is null, the exception is caught and 0 is returned.
     */
    public int getPlayTime() {
        try {
            return store.getInt(XyPunchConstant.MMKV_KEY_PLAY_TIME, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void init(Application application) {
        MMKV.initialize(application);
        // Uses the same ID and MULTI_PROCESS_MODE as XyPunchService, so values the service writes
        // are readable here.
        store = MMKV.mmkvWithID(XyPunchConstant.MMKV_MMAP_ID, MMKV.MULTI_PROCESS_MODE);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
                // activityCount is 0 only when no other activity is resumed, so a held dialog
                // appears on the first resume, for example when returning from the background.
                // Without a listener, pendingDialog stays true for a later resume.
                if (activityCount == 0 && pendingPunch != null && pendingDialog) {
                    if (listener != null) {
                        listener.onShowPunchDialog(currentActivity.get(), pendingPunch);
                        pendingDialog = false;
                    }
                }
                activityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing currentActivity makes punch events that arrive while paused wait for
                // the next resume.
                activityCount--;
                currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void setListener(XyPunchListener listener) {
        this.listener = listener;
    }

    public void startPunch() {
        if (playerHandle != null) {
            // The key change makes the service query the punch activity again.
            playerHandle.putEnv(XyPunchConstant.ENV_PUNCH_START, "");
        }
    }

    private static class SingletonHolder {
        private static final XyPunchClient INSTANCE = new XyPunchClient();
    }
}
