/*
 * Immutable failure record handed to IShareResultCallBack.onShareFail by the share code.
 */
package com.ximalaya.ting.android.shareservice.base;

/**
 * Why a share failed. Codes: 1 failed, 2 cancelled, 3 app not installed, 4 unsupported.
 */
public class ShareFailMsg {
    public static final int CODE_FAIL = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_NOT_INSTALLED = 3;
    public static final int CODE_UNSUPPORTED = 4;

    private final int errorCode;
    /**
     * For WeChat errors other than cancel, this holds the string the transaction listener received
     * as its token.
     */
    private final String errorMsg;

    public ShareFailMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
