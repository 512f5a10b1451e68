package com.velvalix.frame.diandu.activity;

import android.content.Context;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.http.HttpClients;
import com.velvalix.frame.diandu.utils.FileCopyUtils;
import com.velvalix.frame.diandu.utils.ViewUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Audio fetches of the practice pages. For the evaluation page it downloads a sentence's original
 * audio into the cache folder, named by the last path segment; when it is stored the cache thread
 * runs again, now finds the file and moves on to the next sentence. For the spelling page, start()
 * streams a word's audio from its uri.
 */
final class AudioDownloadTask {

    private PracticeWordActivity practiceActivity;
    private android.net.Uri uri;

    AudioDownloadTask(PracticeWordActivity activity, android.net.Uri uri) {
        this.practiceActivity = activity;
        this.uri = uri;
    }

    void start() {
        try {
            practiceActivity.playUri(uri);
        } catch (IOException e) {
            Logger.info("PracticeWordActivity", "play failed " + e.getMessage());
        }
    }

    AudioDownloadTask(final EvaluateActivity.AudioCacheThread thread, Context context, String userId, String path) {
        String[] parts = path.split("/");
        final File file = new File(context.getCacheDir(), parts[parts.length - 1]);
        Request.Builder builder = new Request.Builder().url(ViewUtils.formatUrl(path));
        if (userId != null) {
            builder.header("userID", userId);
        }
        HttpClients.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("EvaluateActivity", "audio download failed " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File part = new File(file.getPath() + ".part");
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        Logger.info("EvaluateActivity", "audio download failed " + response.code());
                        return;
                    }
                    FileCopyUtils.copyToFile(response.body().byteStream(), part);
                    if (!part.renameTo(file)) {
                        part.delete();
                        return;
                    }
                } finally {
                    response.close();
                }
                thread.run();
            }
        });
    }
}
