package com.ximalaya.ting.android.hybridview.model;

/**
 * The host's answer to a ConfigArgs check. ret 0 means the api list was granted; otherwise msg
 * says why not.
 */
public class AuthorizedResult {
    public int ret;
    public String msg;

    public AuthorizedResult(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }
}
