/* Stand-in for the in-house login service's bind failure description, built from a failure code. */
package com.ximalaya.ting.android.loginservice.bindstrategy;

public class BindFailMsg {

    /** Third-party authorisation failed. */
    public static final int CODE_AUTH_FAILED = 4;
    /** The user cancelled the authorisation. */
    public static final int CODE_AUTH_CANCELLED = 5;
    /** The third-party app is not installed. */
    public static final int CODE_APP_NOT_INSTALLED = 8;

    private final int code;
    private final String msg;

    private BindFailMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static BindFailMsg createBindFailMsgByCode(int code) {
        String msg;
        switch (code) {
            case CODE_AUTH_FAILED:
                msg = "授权失败";
                break;
            case CODE_AUTH_CANCELLED:
                msg = "授权已取消";
                break;
            case CODE_APP_NOT_INSTALLED:
                msg = "未安装客户端";
                break;
            default:
                msg = "绑定失败";
                break;
        }
        return new BindFailMsg(code, msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
