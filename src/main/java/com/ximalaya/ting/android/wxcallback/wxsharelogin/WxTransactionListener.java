/*
 * A base listener keyed by a transaction string given at construction. onReq and onResp do nothing
 * here, so a subclass only needs to implement onResult, and can override the other two when a raw
 * request or response matters.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public abstract class WxTransactionListener implements WxResultListener {

    private String transaction;

    public WxTransactionListener(String transaction) {
        this.transaction = transaction;
    }

    @Override
    public String getKey() {
        return transaction;
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

    }
}
