package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.utils.FileCopyUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores a prefetched sentence audio in the app's cache folder (java.io.tmpdir on Android) under
 * the last segment of its path, then lets the prefetch thread run again to move on.
 */
final class OkHttpCallback implements Callback {

    private final EvaluateActivity.AudioPrefetchThread thread;

    OkHttpCallback(EvaluateActivity.AudioPrefetchThread thread) {
        this.thread = thread;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("EvaluateActivity", "audio prefetch failed " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful() || response.body() == null || thread.filePath == null) {
                return;
            }
            String[] parts = thread.filePath.split("/");
            File file = new File(System.getProperty("java.io.tmpdir"), parts[parts.length - 1]);
            FileCopyUtils.copyToFile(response.body().byteStream(), file);
        } finally {
            response.close();
        }
        thread.run();
    }
}
