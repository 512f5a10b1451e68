/* Stand-in for the in-house login service's login failure description. */
package com.ximalaya.ting.android.loginservice.base;

public class LoginFailMsg {

    private int errorCode;
    private String errorMsg = "";

    public LoginFailMsg() {
    }

    public LoginFailMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg != null ? errorMsg : "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg != null ? errorMsg : "";
    }

    @Override
    public String toString() {
        return "LoginFailMsg{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
