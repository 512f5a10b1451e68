package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

/**
 * Bare result of a write request: ret and msg, plus a success flag some endpoints send instead.
 */
public class ResponseWrapper {

    public int ret;
    public String msg;
    public boolean success;
}
