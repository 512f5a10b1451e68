package com.ximalaya.ting.android.shareservice.base;

/**
 * Outcome of one share.
 */
public interface IShareResultCallBack {

    void onShareSuccess();

    void onShareFail(ShareFailMsg shareFailMsg);
}
