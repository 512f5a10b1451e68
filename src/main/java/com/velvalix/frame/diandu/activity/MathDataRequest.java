/*
 * Base class for the math list loaders. The constructor starts the request itself, so creating a
 * subclass instance is the whole call. OkHttp runs its callback on a background thread, and every
 * outcome goes through deliver, which posts onResult to the main looper. Failures are not reported
 * separately: a missing url, a network error, a non-2xx reply, an empty body or bad JSON all
 * arrive as null.
 */
package com.velvalix.frame.diandu.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.http.HttpClients;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads one of the math book lists from a url template of AppConfig ("{bookId}" replaced) with
 * the user token as header "token". The result (null on failure or without a url) is handed to
 * onResult on the main thread.
 */
abstract class MathDataRequest<T> {

    /**
     * Bound to the main looper, so deliver hands over on the main thread whichever thread calls
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    MathDataRequest(String urlTemplate, String token, String bookId, final Type listType) {
        if (TextUtils.isEmpty(urlTemplate)) {
            Logger.info("PRViewActivity", "no url for math data");
            // Even this early exit is delivered by a post, so onResult never runs inside the
            // constructor, before the subclass has set its own fields.
            deliver(null);
            return;
        }
        // A null bookId becomes an empty string, so "a/{bookId}/b" turns into "a//b".
        Request.Builder builder = new Request.Builder().get().url(urlTemplate.replace("{bookId}", bookId == null ? "" : bookId));
        if (token != null) {
            builder.header("token", token);
        }
        HttpClients.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("PRViewActivity", "math data failed " + e.getMessage());
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<T> list = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // Gson returns null for an empty body text, and that null is delivered
                        // like a failure.
                        list = new Gson().fromJson(response.body().string(), listType);
                    }
                } catch (Exception e) {
                    Logger.info("PRViewActivity", "math data parse failed " + e.getMessage());
                } finally {
                    // Closing in finally frees the connection whether or not parsing threw.
                    response.close();
                }
                deliver(list);
            }
        });
    }

    private void deliver(final List<T> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(list);
            }
        });
    }

    abstract void onResult(List<T> list);
}
