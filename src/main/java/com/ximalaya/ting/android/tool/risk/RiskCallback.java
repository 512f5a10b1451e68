/*
 * Receives a risk-verification token or an error code with message.
 */
package com.ximalaya.ting.android.tool.risk;

public interface RiskCallback {

    public void onSuccess(String t) ;

    public void onFail(int errCode, String errorMsg);
}
