/* Stand-in for the in-house base library's WeChat result callback, keyed by the request's transaction string. */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

public abstract class WxResultCallback {

    private final String transaction;

    public WxResultCallback(String transaction) {
        this.transaction = transaction;
    }

    public String getTransaction() {
        return transaction;
    }

    /**
     * @param success whether WeChat reported success
     * @param data    on success the result data (the auth code for a login/bind), else the error text
     * @param code    WeChat's errCode (-2 = cancelled)
     */
    public abstract void onResult(boolean success, String data, int code);
}
