/*
 * Stand-in for the in-house log library's entry point (XmLogger): structured logs of a type and
 * subType, written as JSON lines to files that the app's IUploadHandler uploads, or sent at once
 * (syncLog) through the handler. Files: the one being written sits in the handler's cache dir; at
 * 50 KB or on manualFlushFile it is closed into the handler's file dir, and closed files are moved
 * to the upload dir (handler.getUploadDir(), or the "tmp_" sibling of the file dir) for upload.
 * Before init, logs only go to logcat.
 */
package com.ximalaya.ting.android.xmlog;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.manager.FileUtil;
import com.ximalaya.ting.android.xmlog.manager.IExpendInquiry;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class XmLogger {

    private static final String TAG = "XmLogger";
    private static final long MAX_FILE_BYTES = 50 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static volatile XmLogConfig config;
    private static volatile Thread writerThread;

    private static final Object fileLock = new Object();
    private static File currentFile;

    private static final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "XmLogger-writer");
            t.setDaemon(true);
            writerThread = t;
            return t;
        }
    });

    private XmLogger() {
    }

    public static void init(Context context, XmLogConfig logConfig) {
        config = logConfig;
        IUploadHandler handler = logConfig != null ? logConfig.getUploadHandler() : null;
        if (handler != null) {
            List<String> dirs = new ArrayList<>();
            for (String dir : new String[]{handler.getCacheDir(), handler.getFileDir(), uploadDir(handler)}) {
                if (dir != null) {
                    new File(dir).mkdirs();
                    dirs.add(dir);
                }
            }
            Xlog.setLogDirs(dirs);
        }
    }

    public static XmLogConfig getConfig() {
        return config;
    }

    /** Logs a plain text line (type and subType "default"). */
    public static void log(String content) {
        log(Builder.buildLog("default", "default").setRawContent(content));
    }

    public static void log(String type, String subType, String content) {
        log(Builder.buildLog(type, subType).setRawContent(content));
    }

    public static void log(final Builder builder) {
        if (builder == null) {
            return;
        }
        final XmLogConfig cfg = config;
        if (cfg == null) {
            android.util.Log.i(TAG, builder.buildLogStr());
            return;
        }
        final String line = builder.buildLogStr();
        IUploadHandler handler = cfg.getUploadHandler();
        if (handler != null && Control.matchesSingleLogDebug(builder)) {
            handler.onDebugLog("debug", builder.getType() + "&" + builder.getSubType(), line);
        }
        if (!cfg.isWriteFileEnable() || Control.isClosed(Control.closeWriteTypes, builder) || handler == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                append(cfg, line);
            }
        });
    }

    public static void syncLog(String type, String subType, String content) {
        syncLog(Builder.buildLog(type, subType).setRawContent(content));
    }

    /**
     * Sends the log at once through the upload handler when real-time logs are allowed; otherwise
     * it is written to file like log(builder).
     */
    public static void syncLog(Builder builder) {
        if (builder == null) {
            return;
        }
        builder.uploadAtOnce = true;
        XmLogConfig cfg = config;
        IUploadHandler handler = cfg != null ? cfg.getUploadHandler() : null;
        if (handler != null && Control.isEnableSyncLog()
                && !Control.isClosed(Control.syncCloseTypes, builder)
                && handler.canUploadSyncLog()) {
            handler.uploadSyncLog(builder);
        } else {
            log(builder);
        }
    }

    /**
     * Closes the file being written (after all logs queued before this call) and moves every
     * closed file to the upload dir. Waits up to 3 s.
     */
    public static void manualFlushFile() {
        final XmLogConfig cfg = config;
        if (cfg == null || cfg.getUploadHandler() == null) {
            return;
        }
        Runnable flush = new Runnable() {
            @Override
            public void run() {
                synchronized (fileLock) {
                    closeCurrentFile(cfg.getUploadHandler());
                    moveClosedFilesToUpload(cfg.getUploadHandler());
                }
            }
        };
        if (Thread.currentThread() == writerThread) {
            flush.run();
            return;
        }
        try {
            Future<?> f = writer.submit(flush);
            f.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "manualFlushFile: " + e);
        }
    }

    private static void append(XmLogConfig cfg, String line) {
        IUploadHandler handler = cfg.getUploadHandler();
        List<File> ready = null;
        synchronized (fileLock) {
            try {
                File file = currentFile(handler);
                if (file == null) {
                    return;
                }
                OutputStream out = new FileOutputStream(file, true);
                try {
                    out.write(line.getBytes(UTF_8));
                    out.write('\n');
                } finally {
                    out.close();
                }
                if (file.length() >= MAX_FILE_BYTES) {
                    closeCurrentFile(handler);
                    if (handler.canUpdate()) {
                        moveClosedFilesToUpload(handler);
                        ready = FileUtil.getAllFile(uploadDir(handler));
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "write failed: " + e);
            }
        }
        if (ready != null && !ready.isEmpty()) {
            handler.uploadFileList(ready);
        }
    }

    private static File currentFile(IUploadHandler handler) throws IOException {
        if (currentFile != null && currentFile.exists()) {
            return currentFile;
        }
        String cacheDir = handler.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File dir = new File(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "xlog_" + stamp + "_" + Process.myPid() + ".log");
        String global = handler.getGlobalParams();
        if (!TextUtils.isEmpty(global)) {
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(global.getBytes(UTF_8));
                out.write('\n');
            } finally {
                out.close();
            }
        }
        currentFile = file;
        return file;
    }

    private static void closeCurrentFile(IUploadHandler handler) {
        File file = currentFile;
        currentFile = null;
        if (file == null || !file.exists()) {
            return;
        }
        String fileDir = handler.getFileDir();
        if (fileDir == null) {
            return;
        }
        File dir = new File(fileDir);
        dir.mkdirs();
        if (!file.renameTo(new File(dir, file.getName()))) {
            Log.e(TAG, "cannot move " + file + " to " + fileDir);
        }
    }

    private static void moveClosedFilesToUpload(IUploadHandler handler) {
        String target = uploadDir(handler);
        if (target == null) {
            return;
        }
        File dir = new File(target);
        dir.mkdirs();
        for (File f : FileUtil.getAllFile(handler.getFileDir())) {
            if (!f.renameTo(new File(dir, f.getName()))) {
                Log.e(TAG, "cannot move " + f + " to " + target);
            }
        }
    }

    private static String uploadDir(IUploadHandler handler) {
        String dir = handler.getUploadDir();
        if (!TextUtils.isEmpty(dir)) {
            return dir;
        }
        String fileDir = handler.getFileDir();
        if (fileDir == null) {
            return null;
        }
        File f = new File(fileDir);
        return new File(f.getParentFile(), "tmp_" + f.getName()).getPath();
    }

    /** One structured log: a type, a subType and JSON content (or a raw text content). */
    public static class Builder {

        private final String type;
        private final String subType;
        private final long time = System.currentTimeMillis();
        private final JSONObject content = new JSONObject();
        private String rawContent;
        boolean uploadAtOnce;

        private Builder(String type, String subType) {
            this.type = type;
            this.subType = subType;
        }

        public static Builder buildLog(String type, String subType) {
            return new Builder(type, subType);
        }

        Builder setRawContent(String raw) {
            rawContent = raw;
            return this;
        }

        public Builder put(String key, String value) {
            return putString(key, value);
        }

        public Builder put(Map<String, String> values) {
            if (values != null) {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    putString(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public Builder putString(String key, String value) {
            try {
                content.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public Builder putInt(String key, int value) {
            try {
                content.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public Builder putObject(Map<String, Object> values) {
            if (values != null) {
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    try {
                        content.put(e.getKey(), JSONObject.wrap(e.getValue()));
                    } catch (JSONException ignored) {
                    }
                }
            }
            return this;
        }

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        /** The content alone: the raw text, or the JSON of the put fields. */
        public String getLogContent() {
            return rawContent != null ? rawContent : content.toString();
        }

        /** True for logs given to syncLog (they should be uploaded at once). */
        public boolean isUploadAtOnce() {
            return uploadAtOnce;
        }

        /**
         * One JSON line: {"type","subType","ts","content"} plus the extra fields the configured
         * IExpendInquiry gives for this type/subType.
         */
        public String buildLogStr() {
            JSONObject line = new JSONObject();
            try {
                line.put("type", type);
                line.put("subType", subType);
                line.put("ts", time);
                line.put("content", rawContent != null ? rawContent : new JSONObject(content.toString()));
                XmLogConfig cfg = config;
                IExpendInquiry inquiry = cfg != null ? cfg.getExpendInquiry() : null;
                if (inquiry != null) {
                    Map<String, Object> extra = inquiry.getExpendParams(type, subType);
                    if (extra != null) {
                        for (Map.Entry<String, Object> e : extra.entrySet()) {
                            if (e.getKey() != null && !line.has(e.getKey())) {
                                line.put(e.getKey(), JSONObject.wrap(e.getValue()));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return line.toString();
        }
    }

    /** Switches set from the upload server's answers and the debug tools. */
    public static class Control {

        private static volatile boolean notSend;
        private static volatile boolean syncLogNotSend;
        private static volatile boolean singleLogDebug;
        private static volatile List<String> singleLogFilter = Collections.emptyList();
        static volatile List<String> closeWriteTypes = Collections.emptyList();
        static volatile List<String> syncCloseTypes = Collections.emptyList();

        private Control() {
        }

        /** True when the server asked not to receive log files. */
        public static boolean isNotSend() {
            return notSend;
        }

        public static void setNotSend(boolean value) {
            notSend = value;
        }

        /** Types ("type" or "type&subType") no longer written to file. */
        public static void setCloseWriteTypes(List<String> types) {
            closeWriteTypes = types != null ? new ArrayList<>(types) : Collections.<String>emptyList();
        }

        /** Types ("type" or "type&subType") no longer sent as real-time logs. */
        public static void setSyncCloseTypes(List<String> types) {
            syncCloseTypes = types != null ? new ArrayList<>(types) : Collections.<String>emptyList();
        }

        public static void setSyncLogNotSend(boolean value) {
            syncLogNotSend = value;
        }

        /** True when logs are written to files (configured with setWritFileEnable). */
        public static boolean isEnableAsyncLog() {
            XmLogConfig cfg = config;
            return cfg != null && cfg.isWriteFileEnable();
        }

        /** True when real-time logs are configured and the server has not stopped them. */
        public static boolean isEnableSyncLog() {
            XmLogConfig cfg = config;
            return cfg != null && cfg.isSyncEnable() && !syncLogNotSend;
        }

        public static boolean isSingleLogDebug() {
            return singleLogDebug;
        }

        /**
         * Turns single-log debugging on or off. While on, each log matching a filter is also given
         * to the upload handler's onDebugLog. Filters are "type&subType," lists ("*" matches any);
         * with no filter every log matches.
         */
        public static void setIfDebugSingleLog(boolean debug, String filter, String extraFilter) {
            List<String> entries = new ArrayList<>();
            for (String f : new String[]{filter, extraFilter}) {
                if (!TextUtils.isEmpty(f)) {
                    for (String item : Arrays.asList(f.split(","))) {
                        if (!item.trim().isEmpty()) {
                            entries.add(item.trim());
                        }
                    }
                }
            }
            singleLogFilter = entries;
            singleLogDebug = debug;
        }

        static boolean matchesSingleLogDebug(Builder builder) {
            if (!singleLogDebug) {
                return false;
            }
            List<String> filter = singleLogFilter;
            if (filter.isEmpty()) {
                return true;
            }
            for (String item : filter) {
                String[] parts = item.split("&", 2);
                String t = parts[0];
                String s = parts.length > 1 ? parts[1] : "*";
                if (("*".equals(t) || t.equals(builder.getType()))
                        && ("*".equals(s) || s.equals(builder.getSubType()))) {
                    return true;
                }
            }
            return false;
        }

        static boolean isClosed(List<String> types, Builder builder) {
            if (types.isEmpty()) {
                return false;
            }
            return types.contains(builder.getType())
                    || types.contains(builder.getType() + "&" + builder.getSubType());
        }
    }
}
