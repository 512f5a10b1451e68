package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.UsePermission;
import com.velvalix.frame.diandu.view.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use-permission answer for the guide page: only a granted permission makes the start button
 * work, and the share permission that comes with it is passed on to the evaluation.
 */
final class GuideReadLoadCallback implements Callback<UsePermission> {

    private final GuideReadActivity activity;

    GuideReadLoadCallback(GuideReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<UsePermission> call, Response<UsePermission> response) {
        UsePermission permission = response.body();
        if (permission == null || permission.code != 0 || permission.data == null
                || !"1".equals(permission.data.is_use)) {
            Logger.info("GuideReadActivity", "没有测评使用权限");
            ToastUtils.makeText(activity, "暂无测评权限").show();
            return;
        }
        if (permission.data.is_share != null) {
            activity.canSharePermission = permission.data.is_share;
        }
        activity.ready = true;
    }

    @Override
    public void onFailure(Call<UsePermission> call, Throwable t) {
        Logger.info("GuideReadActivity", "获取测评权限失败" + t.getMessage());
        ToastUtils.makeText(activity, "网络异常，请稍后重试").show();
    }
}
