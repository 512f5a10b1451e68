/* Stand-in for the in-house log library's directory keeper: keeps the log directories from growing without bound. */
package com.ximalaya.ting.android.xmlog.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Xlog {

    /** Files older than this are deleted. */
    private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;
    /** Per directory, oldest files are deleted beyond this total. */
    private static final long MAX_DIR_BYTES = 20L * 1024 * 1024;

    private static final List<String> dirs = new ArrayList<>();

    private Xlog() {
    }

    /** Called by XmLogger.init with the directories it writes to. */
    public static synchronized void setLogDirs(List<String> logDirs) {
        dirs.clear();
        if (logDirs != null) {
            dirs.addAll(logDirs);
        }
    }

    /** Creates missing log directories and deletes old or excess files (oldest first). */
    public static void checkLogDir() {
        List<String> copy;
        synchronized (Xlog.class) {
            copy = new ArrayList<>(dirs);
        }
        long now = System.currentTimeMillis();
        for (String dir : copy) {
            if (dir == null) {
                continue;
            }
            File d = new File(dir);
            if (!d.isDirectory()) {
                d.mkdirs();
                continue;
            }
            List<File> files = FileUtil.getAllFile(dir);
            long total = 0;
            for (File f : files) {
                total += f.length();
            }
            for (File f : files) {
                boolean tooOld = now - f.lastModified() > MAX_AGE_MS;
                if (tooOld || total > MAX_DIR_BYTES) {
                    long len = f.length();
                    if (f.delete()) {
                        total -= len;
                    }
                }
            }
        }
    }
}
