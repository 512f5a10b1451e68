/*
 * Handles the Retrofit reply for the practice word list. A body with words is stored on
 * PracticeWordActivity as practiceWordData before showPracticeData renders it. A reply without
 * words, or a network failure, shows a toast and finishes the screen.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.WordPracticeData;
import com.velvalix.frame.diandu.view.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the fetched practice words; without them the screen closes.
 */
final class WordFetchCallback implements Callback<WordPracticeData> {

    private final PracticeWordActivity activity;

    WordFetchCallback(PracticeWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<WordPracticeData> call, Response<WordPracticeData> response) {
        // Skipped once the screen is closing, so no toast or view update lands on a closing
        // activity.
        if (activity.isFinishing()) {
            return;
        }
        WordPracticeData data = response.body();
        // A null body also covers non-2xx responses, which Retrofit delivers here rather than to
        // onFailure.
        if (data == null || data.getWords() == null) {
            ToastUtils.makeText(activity, "获取单词失败").show();
            activity.finish();
            return;
        }
        activity.practiceWordData = data;
        activity.showPracticeData(data);
    }

    @Override
    public void onFailure(Call<WordPracticeData> call, Throwable t) {
        Logger.info("PracticeWordActivity", "fetch words failed " + t.getMessage());
        if (activity.isFinishing()) {
            return;
        }
        ToastUtils.makeText(activity, "网络异常，请稍后重试").show();
        activity.finish();
    }
}
