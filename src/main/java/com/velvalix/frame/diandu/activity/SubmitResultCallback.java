/*
 * Handles the server reply to toggling a word's collect mark in PracticeWordActivity. The word
 * index and the mark to set are fixed when the callback is built, so a later change of
 * currentIndex cannot move the result onto another word. Only a successful HTTP response writes
 * the mark; a failure shows a toast.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.Markdata;
import com.velvalix.frame.diandu.bean.WordPracticeBean;
import com.velvalix.frame.diandu.bean.WordPracticeSubmitData;
import com.velvalix.frame.diandu.view.ToastUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of a collect/uncollect submit: on success the word's flag_mark takes the new value, so
 * the next tap toggles from it.
 */
final class SubmitResultCallback implements Callback<ResponseBody> {

    private final PracticeWordActivity activity;
    private final WordPracticeSubmitData submitData;
    private final int index;
    private final int targetMark;

    SubmitResultCallback(PracticeWordActivity activity, WordPracticeSubmitData submitData) {
        this.activity = activity;
        this.submitData = submitData;
        // Captured now, because currentIndex can change while the request is in flight.
        this.index = activity.currentIndex;
        WordPracticeBean word = activity.practiceWords != null && index < activity.practiceWords.size()
                ? activity.practiceWords.get(index) : null;
        // Flips the word's current mark: 0 becomes 1 and any other value becomes 0. With no word
        // at the index the target is 0.
        this.targetMark = word == null ? 0 : (word.getFlag_mark() == 0 ? 1 : 0);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            onFailure(call, new IllegalStateException("http " + response.code()));
            return;
        }
        // Re-checked because the list may have been replaced or shortened while waiting.
        if (activity.practiceWords == null || index >= activity.practiceWords.size()) {
            return;
        }
        WordPracticeBean word = activity.practiceWords.get(index);
        word.setFlag_mark(targetMark);
        ToastUtils.makeText(activity, word.getFlag_mark() == 1 ? "已收藏" : "已取消收藏").show();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.info("PracticeWordActivity", "collect failed " + t.getMessage());
        ToastUtils.makeText(activity, "收藏失败").show();
    }
}
