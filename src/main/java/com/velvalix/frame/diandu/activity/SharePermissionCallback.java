/*
 * Sets the visibility of EvaluateActivity's share icon from a Retrofit permission call. The icon
 * ends visible on one outcome only and hidden on every other, including HTTP errors and network
 * failures.
 */
package com.velvalix.frame.diandu.activity;

import android.view.View;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.UsePermission;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the share icon only when the server grants sharing (is_share "1").
 */
final class SharePermissionCallback implements Callback<UsePermission> {

    private final EvaluateActivity activity;

    SharePermissionCallback(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<UsePermission> call, Response<UsePermission> response) {
        UsePermission permission = response.body();
        // All four checks must pass: a body (null on a non-2xx response), code 0, a data object,
        // and is_share equal to "1". Calling "1".equals keeps a null is_share false.
        boolean canShare = permission != null && permission.code == 0 && permission.data != null
                && "1".equals(permission.data.is_share);
        activity.shareImage.setVisibility(canShare ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Call<UsePermission> call, Throwable t) {
        Logger.info("EvaluateActivity", "获取分享权限失败" + t.getMessage());
        activity.shareImage.setVisibility(View.GONE);
    }
}
