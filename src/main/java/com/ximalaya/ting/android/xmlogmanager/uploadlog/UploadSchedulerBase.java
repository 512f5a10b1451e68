/*
 * Holds the shared environment selection and the time-based upload backoff that uploaders build
 * on, plus no-op hooks for subclasses to override. The static environment picks the collector and
 * real-time endpoints. applyEnvironment pins a forced value that later updateEnvironment calls
 * respect.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmutil.ProcessUtil;

import java.util.Random;

public class UploadSchedulerBase {
    /**
     * Static, so one environment applies to all uploaders; it defaults to 1.
     */
    protected static int serverEnv = 1;
    protected long lastUploadTime;
    private static int forcedEnv;
    /**
     * 日志开关状态, 为 off 时不上传
     */
    protected String switchState = "";
    /**
     * 距上次上传需要等待的时长, 从而决定日志是否进行上传
     */
    protected long backoffUntil = 0;
    /**
     * 上传级别, 决定等待时长
     */
    protected int uploadLevel;
    public static String serverHost = "";
    /**
     * 服务端下发日志开关状态的响应头
     */
    public static final String SERVER_HOST_HEADER = "xlog.switch";

    /**
     * Records env as forced and applies it unless the current environment is 100; only the main
     * process persists it under xlog_env.
     */
    public static void applyEnvironment(Context context, int env) {
        forcedEnv = env;
        if (serverEnv != 100) {
            serverEnv = env;
        }

        if (ProcessUtil.isMainProcess(context)) {
            PrefsStore.getInstance(context).putInt("xlog_env", env);
        }
    }

    /**
     * @param env 环境
     */
    public static void updateEnvironment(int env) {
        if (env != 100) {
            if (forcedEnv > 0) {
                serverEnv = forcedEnv;
                return;
            }
        }

        if (env != serverEnv) {
            serverEnv = env;
        }
    }

    /**
     * Returns false when the switch is off. Otherwise it computes backoffUntil lazily when it is
     * not positive, and treats it as a duration after lastUploadTime.
     */
    protected boolean isTimeToUpload() {
        if ("off".equals(switchState)) {
            return false;
        } else {
            if (backoffUntil <= 0) {
                computeBackoff();
            }
        }
        return System.currentTimeMillis() >= backoffUntil + lastUploadTime;
    }


    /**
     * Levels 1, 2, and 3 or higher give 2, 4 and 8 minutes plus randomBackoffMs, and level 0 gives
     * 0; a negative level leaves the value as it was.
     */
    protected void computeBackoff() {
        if (uploadLevel == 0) {
            backoffUntil = 0;
        } else if (uploadLevel == 1) {
            backoffUntil = 2 * 1000 * 60 + randomBackoffMs();
        } else if (uploadLevel == 2) {
            backoffUntil = 4 * 1000 * 60 + randomBackoffMs();
        } else if (uploadLevel >= 3) {
            backoffUntil = 8 * 1000 * 60 + randomBackoffMs();
        }
    }

    /**
     * Values 4, 6 and 100 select their own endpoints; any other value, including 1, gets the
     * default endpoint.
     */
    protected String getCollectorUrl() {
        if (serverEnv == 1) {
            return "http://log.example/collector/xl/v2?v=v3";
        } else if (serverEnv == 4) {
            return "http://log-test.example/collector/xl/v2?v=v3";
        } else if(serverEnv == 100){
            return "http://test-env.example/collector/xy-xld/v1";
        } else if (serverEnv == 6) {
            return "";
        }

        return "http://log.example/collector/xl/v2?v=v3";
    }

    /**
     * 随机延迟时间, 子类可以重写该函数
     * @return 延时时间
     */
    protected long randomBackoffMs() {
        // nextInt(900) % 899 yields 0..898, which is multiplied by 1000 into whole seconds, so the
        // jitter runs from 0 to 898000 ms.
        return new Random(System.currentTimeMillis()).nextInt(900) % (900 - 1) * 1000;
    }

    /**
     * Environments 4 and 100 share an endpoint; any value other than 4, 6 and 100 uses the
     * default.
     */
    protected String getRealtimeUrl() {
        if (serverEnv == 1) {
            return "http://log.example/xrc/rt/v1?v=v3";
        } else if(serverEnv == 4){
            return "http://log-test.example/xrc/rt/v1?v=v3";
        } else if(serverEnv == 100){
            return "http://log-test.example/xrc/rt/v1?v=v3";
        } else if (serverEnv == 6) {
            return "";
        }

        return "http://log.example/xrc/rt/v1?v=v3";
    }

    protected void resetBackoff() {
        backoffUntil = 0;
    }



    protected boolean canUploadSyncLog() {
        return false;
    }

    protected void triggerFlush() {
    }

    protected void uploadSyncLog(XmLogger.Builder builder) {
    }
}
