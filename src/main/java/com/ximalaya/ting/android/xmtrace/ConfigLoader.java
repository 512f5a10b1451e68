package com.ximalaya.ting.android.xmtrace;

import android.content.Context;

import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads trace configs off the calling thread, one task at a time in the order given.
 */
public class ConfigLoader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void load(LoadTask task) {
        if (task == null) {
            return;
        }
        EXECUTOR.execute(task);
    }

    /**
     * One config to fetch: the version it belongs to, the address of its file, the cache file it
     * is saved to in the app's files dir, and whether it belongs to an RN bundle.
     */
    public static class LoadTask implements Runnable {

        private final ConfigInfo.VersionInfo versionInfo;
        private final String url;
        private final String cacheFileName;
        private final boolean isRn;

        public LoadTask(ConfigInfo.VersionInfo versionInfo, String url, String cacheFileName, boolean isRn) {
            this.versionInfo = versionInfo;
            this.url = url;
            this.cacheFileName = cacheFileName;
            this.isRn = isRn;
        }

        /**
         * Fetches the file with the delegate's HTTP client and replaces the cache file with it; an
         * RN bundle's config is also handed to RnConfigManager. A failed fetch leaves the cache as
         * it was.
         */
        @Override
        public void run() {
            Context context = TraceConfigManager.getInstance().getContext();
            TraceConfig config = TraceConfigManager.getInstance().getConfig();
            if (context == null || config == null || config.getDelegate() == null) {
                return;
            }
            OkHttpClient client = config.getDelegate().getHttpClient("config");
            if (client == null) {
                return;
            }
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                String value = response.body().string();
                try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), cacheFileName))) {
                    out.write(value.getBytes(Charset.forName("UTF-8")));
                }
                if (isRn && versionInfo != null) {
                    RnConfigManager.getInstance().putBundleConfig(versionInfo.getBundle(), versionInfo.versionValue, value);
                }
            } catch (Exception e) {
                TraceConfigManager.getInstance().debugLog("load config failed: " + url + " " + e);
            }
        }
    }
}
