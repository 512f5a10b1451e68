/*
 * Writes log strings to numbered CSV files off the caller's thread. log posts each string to the
 * Handler given at construction, with the priority as the message code. When that handler is a
 * FileLogHandler, each message is appended on its Looper's thread to a file named logs_<n>.csv in
 * logDir.
 */
package com.jaltalor.platform.utils.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

public class AsyncLogWriter {

    private final Handler handler;

    public AsyncLogWriter(Handler handler) {
        this.handler = checkNotNull(handler);
    }

    public static <T> T checkNotNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public void log(int priority, String logType, String logInfo) {
        checkNotNull(logInfo);
        // The write happens later on the handler's looper thread, not inside this call.
        handler.sendMessage(handler.obtainMessage(priority, logInfo));
    }

    /**
     * Handles queued messages one at a time on its looper, so file selection and appends never
     * overlap.
     */
    static class FileLogHandler extends Handler {

        private final String logDir;
        private final int maxFileBytes;

        FileLogHandler(Looper looper, String logDir, int maxFileBytes) {
            super(checkNotNull(looper));
            this.logDir = checkNotNull(logDir);
            this.maxFileBytes = maxFileBytes;
        }

        // Reuses the last existing log file until it reaches maxFileBytes, then moves on to the next index.
        private File nextLogFile(String dir, String fileNamePrefix) {
            checkNotNull(dir);
            checkNotNull(fileNamePrefix);
            File logDirFile = new File(dir);
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
            int index = 0;
            File lastFile = null;
            File newFile = new File(logDirFile, String.format("%s_%s.csv", fileNamePrefix, index));
            // Example: logs_0.csv and logs_1.csv exist. The loop ends with lastFile logs_1 and
            // newFile logs_2, and logs_2 is returned only if logs_1 has reached maxFileBytes.
            while (newFile.exists()) {
                index++;
                lastFile = newFile;
                newFile = new File(logDirFile, String.format("%s_%s.csv", fileNamePrefix, index));
            }
            if (lastFile != null) {
                // The size is checked before appending, so a file can end up larger than
                // maxFileBytes by the size of its last message.
                if (lastFile.length() >= maxFileBytes) {
                    return newFile;
                } else {
                    return lastFile;
                }
            }
            return newFile;
        }

        private void writeLine(FileWriter writer, String message) throws IOException {
            checkNotNull(writer);
            checkNotNull(message);
            // The text is written as given; any line separator must already be in the message.
            writer.append(message);
        }

        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            File logFile = nextLogFile(logDir, "logs");
            FileWriter writer = null;
            try {
                // true opens the file in append mode, so earlier entries are kept.
                writer = new FileWriter(logFile, true);
                writeLine(writer, message);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                // If the write fails, the writer is closed when it was opened, errors from closing
                // are swallowed, and that message is dropped.
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException ignore) {

                    }
                }
            }
        }
    }
}
