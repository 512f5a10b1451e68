/* Stand-in for the in-house util library's process helper: current process name and main-process check. */
package com.ximalaya.ting.android.xmutil;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.util.List;

public class ProcessUtil {

    private static volatile String processName;

    private ProcessUtil() {
    }

    /** Returns the current process name ("" when it cannot be read). */
    public static String getProcessName(Context context) {
        String name = processName;
        if (name != null) {
            return name;
        }
        name = readProcessName(context);
        if (name != null && !name.isEmpty()) {
            processName = name;
            return name;
        }
        return "";
    }

    /** True when the current process is the one named after the package. */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String readProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
                if (list != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : list) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buf, 0, end, "UTF-8").trim() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
