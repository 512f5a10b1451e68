/*
 * Checks stored string lengths and data file sizes against fixed limits and, when one is reached,
 * sends an alert with a fresh stack trace to every non-null listener in the shared list it was
 * given. Store code calls the two AlertListener methods, and each one computes a length or size,
 * compares it with AlertThresholds, and only then walks the listener list.
 */
package com.ximalaya.ting.android.xmlymmkv.e;

import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.f.LogRecordListener;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一些限制超过的监听分发器
 */
class AlertDispatcher implements AlertListener {

    /**
     * Both limits are inclusive: 400 characters, and 300 * 1024 * 1024 = 314572800 bytes.
     */
    public static class AlertThresholds {
        private int maxStringLength = 400;
        private int maxFileSize = 300 * 1024 * 1024;
    }

    private final CopyOnWriteArrayList<String> checkedFiles = new CopyOnWriteArrayList<>();
    /**
     * This is the same list object the creator passed in, so listeners added to it later are still
     * notified.
     */
    private final CopyOnWriteArrayList<LogRecordListener> listeners;
    private final AlertThresholds thresholds = new AlertThresholds();

    public AlertDispatcher(CopyOnWriteArrayList<LogRecordListener> listeners) {
        this.listeners = listeners;
    }

    private String currentStackTrace() {
        Exception exception = new Exception("Mmkv Alert Log: ");
        return Log.getStackTraceString(exception);
    }

    private void notifyFileTooLarge(String fileName, long fileSize) {
        if (listeners == null) {
            return;
        }
        for (LogRecordListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            // A new stack trace is built for each listener rather than once per alert.
            listener.onFileTooLarge(fileName, fileSize, currentStackTrace());
        }
    }

    private void notifyStringTooLong(String store, String key, int length, String stack) {
        if (listeners == null) {
            return;
        }
        for (LogRecordListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onStringTooLong(store, key, length, stack);
        }
    }

    @Override
    public void onStringTooLong(String fileName, String key, String value) {
        if (value == null) {
            return;
        }
        int length = value.length();
        // A 400-character value raises an alert and a 399-character one does not; a null value
        // never does.
        if (thresholds.maxStringLength <= length) {
            notifyStringTooLong(fileName, key, length,currentStackTrace());
        }
    }


    @Override
    public void onFileTooLarge(String fileDir, String fileName) {
        if (fileDir == null || fileName == null) {
            return;
        }
        File mmkvLogFile = new File(fileDir, fileName);
        // A missing file raises no alert, and the alert below carries only the file name, not the
        // directory.
        if (!mmkvLogFile.exists()) {
            return;
        }

        long fileSize = mmkvLogFile.length();
        checkedFiles.addIfAbsent(mmkvLogFile.getAbsolutePath());
        if (thresholds.maxFileSize <= fileSize) {
            notifyFileTooLarge(fileName, fileSize);
        }
    }
}
