package com.ximalaya.ting.android.tool.risk;

/**
 * Relays the web page result of a RiskVerifyDialogFragment to its VerifyResultListener (errors as
 * code 1), then dismisses the dialog.
 */
class DialogVerifyCallback implements RiskVerifyWebView.VerifyCallback {

    private final RiskVerifyDialogFragment fragment;

    DialogVerifyCallback(RiskVerifyDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String token) {
        if (fragment.resultListener != null) {
            fragment.resultListener.onSuccess(token);
        }
        fragment.dismiss();
    }

    @Override
    public void onError(String error) {
        if (fragment.resultListener != null) {
            fragment.resultListener.onFail(1, error);
        }
        fragment.dismiss();
    }
}
