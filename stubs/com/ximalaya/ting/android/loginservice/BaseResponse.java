/* Stand-in for the in-house login service's base server response: ret code (0 = ok) and message. */
package com.ximalaya.ting.android.loginservice;

public class BaseResponse {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
