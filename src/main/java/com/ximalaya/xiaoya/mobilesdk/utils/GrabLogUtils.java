/*
 * Each write goes to logcat first, before the context check, so lines written before
 * initialisation still reach logcat. File writes are queued on one shared single-thread executor.
 * That keeps lines in the order of the calls and keeps disk I/O off the caller's thread. The
 * Throwable overload turns the stack trace into text and passes it to the string path.
 */
package com.ximalaya.xiaoya.mobilesdk.utils;

import android.content.Context;
import android.util.Log;

import com.ximalaya.xiaoya.mobilesdk.XYMobileSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network log of the mobile SDK: each line goes to logcat and, once XYMobileSdk is initialised, is
 * appended with a timestamp to files/xiaoya_grab.log on a background thread. A file past MAX_SIZE
 * is started afresh.
 */
public final class GrabLogUtils {

    private static final String TAG = "GrabLogUtils";
    private static final String FILE_NAME = "xiaoya_grab.log";
    private static final long MAX_SIZE = 2L * 1024 * 1024;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void write(String log) {
        Log.d(TAG, log);
        final Context context = XYMobileSdk.getContext();
        if (context == null) {
            return;
        }
        // The timestamp is taken on the caller's thread, so it records when write was called, not
        // when the queued task runs. A new SimpleDateFormat per call keeps the formatter, which is
        // not thread-safe, out of shared use.
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + log + "\n";
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), FILE_NAME);
                // The size is checked before opening. At or past 2,097,152 bytes, FileWriter
                // truncates and the file restarts with this line. A missing file has length 0, so
                // it is created in append mode.
                boolean append = file.length() < MAX_SIZE;
                FileWriter writer = null;
                try {
                    writer = new FileWriter(file, append);
                    writer.write(line);
                } catch (IOException e) {
                    Log.w(TAG, "write log failed", e);
                } finally {
                    // Closing in finally releases the file handle even when the write threw; a
                    // failed close is only logged.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            Log.w(TAG, "close log failed", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the throwable with its stack trace.
     */
    public static void write(Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        write(stackTrace.toString());
    }
}
