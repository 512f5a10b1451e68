/*
 * Serves as the OkHttp callback for the evaluation-group request. Both the failure path and the
 * response path end in deliver, which moves to the main thread before touching the activity. A
 * null list (network error, non-2xx status, missing body or bad JSON) keeps the previous groups,
 * so evaluateGroups is replaced only by a parsed list. The intent flag then decides whether the
 * result also opens the evaluation.
 */
package com.velvalix.frame.diandu.activity;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.view.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores the book's evaluation groups. When the user asked for evaluation (intent), the
 * evaluation is opened once they are in, or a toast says there is none.
 */
final class SentenceCallback implements Callback {

    private final PRViewActivity activity;
    private final boolean intent;
    /**
     * Bound to the main looper because OkHttp calls back on a worker thread, while the activity's
     * list and views must be touched on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    SentenceCallback(PRViewActivity activity, boolean intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("PRViewActivity", "sentence load failed " + e.getMessage());
        deliver(null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        List<EvaluateGroup> groups = null;
        try {
            if (response.isSuccessful() && response.body() != null) {
                groups = new Gson().fromJson(response.body().string(), new TypeToken<List<EvaluateGroup>>() {
                }.getType());
            }
        } catch (Exception e) {
            Logger.info("PRViewActivity", "sentence parse failed " + e.getMessage());
        } finally {
            // Closed in finally so the response is released even when reading or parsing throws.
            response.close();
        }
        deliver(groups);
    }

    private void deliver(final List<EvaluateGroup> groups) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result may arrive after the screen was closed; it is then dropped.
                if (activity.isFinishing()) {
                    return;
                }
                if (groups != null) {
                    activity.evaluateGroups.clear();
                    activity.evaluateGroups.addAll(groups);
                }
                if (!intent) {
                    return;
                }
                if (activity.evaluateGroups.isEmpty()) {
                    ToastUtils.create(activity, "无测评内容").show();
                } else {
                    activity.showEvaluation(false);
                }
            }
        });
    }
}
