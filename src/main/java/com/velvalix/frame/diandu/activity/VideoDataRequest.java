package com.velvalix.frame.diandu.activity;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.diandu.bean.Knowledges;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.view.ToastUtils;

import java.util.List;

/**
 * Loads the math book's knowledge videos into AppConfig.mathVideos. When the user asked for them
 * (intent), the videos of the page are shown, or a toast says there are none.
 */
final class VideoDataRequest extends MathDataRequest<Knowledges> {

    private PRViewActivity activity;
    private Context context;
    private boolean intent;

    VideoDataRequest(PRViewActivity activity, Context context, String token, String bookId, boolean intent) {
        super(AppConfig.mathVideoUrl, token, bookId, new TypeToken<List<Knowledges>>() {
        }.getType());
        this.activity = activity;
        this.context = context;
        this.intent = intent;
    }

    @Override
    void onResult(List<Knowledges> list) {
        if (list != null) {
            AppConfig.mathVideos.clear();
            AppConfig.mathVideos.addAll(list);
        }
        if (!intent || activity.isFinishing()) {
            return;
        }
        if (AppConfig.mathVideos.isEmpty()) {
            ToastUtils.create(context, "暂无知识讲解").show();
        } else {
            activity.showKnowledgeVideo();
        }
    }
}
