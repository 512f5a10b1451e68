/*
 * Answers which process the code is running in and finds the player process. getCurrentProcessName
 * tries several sources in order, falls back to the package name, and caches the first non-empty
 * answer in a static field, so the main-process and player-process checks pay the lookup cost only
 * once. Other helpers find the player process's pid, test whether another package's activity is on
 * top, and kill a process.
 */
package com.ximalaya.ting.kid.baseutils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 进程管理工具
 */
public class ProcessUtils {

    /**
     * 依次尝试多种方式获取当前进程名称
     *
     * @param context 上下文
     * @return 当前进程名称，获取不到返回上下文 packageName
     */
    public static String getCurrentProcessName(Context context) {
        // A null context yields an empty string and leaves the cache untouched.
        if (context == null) {
            return "";
        }

        // Every later call returns the cached name, whichever source produced it.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 获取进程名（API 28+ Application.getProcessName）
        processName = getProcessNameApi28();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 获取进程名（反射 activityThread）
        processName = getProcessNameFromActivityThread(context);
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 获取进程名（读取 /proc 文件）
        processName = getProcessNameFromProc();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 获取进程名（读取当前进程）
        processName = getProcessNameFromActivityManager(context);
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }


        // This is reached only when every source came back empty, so the package name becomes the
        // cached result.
        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        return processName;
    }

    /**
     * Scans the running app processes for the one whose pid matches this process. A null list, no
     * match or any exception gives an empty string.
     */
    private static String getProcessNameFromActivityManager(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return "";
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList == null || processInfoList.isEmpty()) return "";
            int tPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                if (process.pid == tPid && process.processName != null) {
                    return process.processName;
                }
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * 通过 Application.getProcessName 获取进程名称
     *
     * @return 进程名称，非 api 28+ 返回空字符串
     */
    private static String getProcessNameApi28() {
        // Application.getProcessName does not exist below API 28, so the empty string sends the
        // caller on to the next source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return "";
    }

    /**
     * 从 proc 文件系统获取进程名称
     *
     * @return 进程名称，获取不到为空字符串
     */
    private static String getProcessNameFromProc() {
        String currentProcessName = "";
        try {
            // The cmdline file holds the process's command line, and trim drops trailing NUL
            // padding. A null first line throws, the exception is swallowed, and the empty string
            // is returned.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            currentProcessName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    /**
     * 从 activityThread 反射获取进程名称
     *
     * @return 进程名称，获取不到为空字符串
     */
    private static String getProcessNameFromActivityThread(Context context) {
        String currentProcessName = "";
        try {
            // Walks Application.mLoadedApk, then its mActivityThread, then calls getProcessName
            // reflectively. Any failure along the way leaves the empty string.
            Application ct = (Application) context.getApplicationContext();
            Field mLoadedApkField = ct.getClass().getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(ct);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Method getProcessName = mActivityThread.getClass().getDeclaredMethod("getProcessName");
            currentProcessName = (String) getProcessName.invoke(mActivityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    public static String getPlayerProcessName(Context context) {
        // The player process name is the package name with a ":player" suffix; for example,
        // package x.y gives x.y:player.
        return context.getPackageName() + ":player";
    }

    /**
     * Returns the pid of the running player process, or -1 when it isn't running or the process
     * list can't be read.
     */
    public static int getPlayerProcessPid(Context context) {
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;
        try {
            runningAppProcesses = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            Logger2.d(logTag, e);
        }

        String playerProcessName = getPlayerProcessName(context);
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.processName.equals(playerProcessName)) {
                    return processInfo.pid;
                }
            }
        }
        return -1;
    }

    /**
     * Holds the first process name that getCurrentProcessName resolves.
     */
    private static String processName; // 缓存当前进程名，不需要重新读取

    private static final String logTag = "k";

    public static boolean isAppInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is fetched. The app counts as in the background when that task's
            // top activity belongs to another package. An empty list or any exception gives false.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                Log.d("TingTag", "isAppToBackground() " + topActivity);
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        String currentProcess = getCurrentProcessName(context);
        // The main process is the one named exactly after the package.
        return !TextUtils.isEmpty(currentProcess)
                && currentProcess.equals(context.getPackageName());
    }

    public static boolean isPlayerProcess(Context context) {
        String currentProcess = getCurrentProcessName(context);
        return !TextUtils.isEmpty(currentProcess)
                && currentProcess.equals(getPlayerProcessName(context));
    }

    /**
     * Kills the given pid, then System.exit ends the calling process as well, whatever pid was
     * passed.
     */
    public static void killProcess(int pid) {
        android.os.Process.killProcess(pid);
        System.exit(0);
    }
}
