package com.velvalix.frame.diandu.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velvalix.frame.diandu.view.ToastUtils;

import java.io.File;

/**
 * Plays a video file stored under the base path (url is the path relative to it). A missing file
 * shows the retry text and a toast.
 */
final class PRPlayTask {

    PRPlayTask(PRPlayerActivity activity, Context context, String basePath, String url) {
        File file = TextUtils.isEmpty(basePath) || TextUtils.isEmpty(url) ? null : new File(basePath, url);
        if (file == null || !file.exists()) {
            activity.retryView.setVisibility(View.VISIBLE);
            ToastUtils.create(context, "视频文件不存在").show();
            return;
        }
        activity.retryView.setVisibility(View.GONE);
        activity.videoPlayer.setUp(file.getPath(), activity.title);
        activity.videoPlayer.startPlayLogic();
        activity.shouldResume = true;
    }
}
