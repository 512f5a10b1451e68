/*
 * Token reply bean holding a message, a result code, a token and a Strategy. It is serialized
 * inside UploadFileRecord by DiskRecordStore.
 */
package com.ximalaya.ting.android.upload.model;

import com.ximalaya.ting.kid.domain.model.upload.Strategy;

public class TokenResponse {

    private String msg;
    /**
     * Starts at -1, so a reply without a ret value keeps -1.
     */
    private int ret = -1;
    private Strategy strategy;
    private String token;

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public String getToken() {
        return token;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
