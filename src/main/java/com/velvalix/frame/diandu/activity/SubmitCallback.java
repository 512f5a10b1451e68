package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.view.ToastUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of submitting the spelling records. On success: showResult toasts it, hideOnSuccess
 * closes the exit dialog, and finishIfSuc returns the results and closes the screen unless the
 * submit came from a pause (the result dialog is still up then).
 */
final class SubmitCallback implements Callback<ResponseBody> {

    private final PracticeWordActivity activity;
    private final boolean fromPause;
    private final boolean hideOnSuccess;
    private final boolean showResult;
    private final boolean finishIfSuc;

    SubmitCallback(PracticeWordActivity activity, boolean fromPause, boolean hideOnSuccess, boolean showResult, boolean finishIfSuc) {
        this.activity = activity;
        this.fromPause = fromPause;
        this.hideOnSuccess = hideOnSuccess;
        this.showResult = showResult;
        this.finishIfSuc = finishIfSuc;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            onFailure(call, new IllegalStateException("http " + response.code()));
            return;
        }
        if (showResult) {
            ToastUtils.makeText(activity, "提交成功").show();
        }
        if (hideOnSuccess && activity.exitDialog != null && activity.exitDialog.isAdded()) {
            activity.exitDialog.dismissAllowingStateLoss();
        }
        if (finishIfSuc && !fromPause && !activity.isFinishing()) {
            activity.returnResult();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.info("PracticeWordActivity", "submit failed " + t.getMessage());
        ToastUtils.makeText(activity, "提交失败").show();
    }
}
