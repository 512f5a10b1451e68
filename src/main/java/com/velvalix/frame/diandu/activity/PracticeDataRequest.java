package com.velvalix.frame.diandu.activity;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.diandu.bean.PracticeInfo;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.view.ToastUtils;

import java.util.List;

/**
 * Loads the math book's practices into AppConfig.mathPractices. When the user asked for practice
 * (intent), it is opened with what was loaded, or a toast says there is none.
 */
final class PracticeDataRequest extends MathDataRequest<PracticeInfo> {

    private PRViewActivity activity;
    private Context context;
    private boolean intent;

    PracticeDataRequest(PRViewActivity activity, Context context, String token, String bookId, boolean intent) {
        super(AppConfig.mathPracticeUrl, token, bookId, new TypeToken<List<PracticeInfo>>() {
        }.getType());
        this.activity = activity;
        this.context = context;
        this.intent = intent;
    }

    @Override
    void onResult(List<PracticeInfo> list) {
        if (list != null) {
            AppConfig.mathPractices.clear();
            AppConfig.mathPractices.addAll(list);
        }
        if (!intent || activity.isFinishing()) {
            return;
        }
        if (AppConfig.mathPractices.isEmpty()) {
            ToastUtils.create(context, "暂无练习").show();
        } else {
            activity.openPractice(true);
        }
    }
}
