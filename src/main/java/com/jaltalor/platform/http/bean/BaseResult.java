package com.jaltalor.platform.http.bean;

/**
 * Common reply header: code and msg. Subclasses add their payload and may redefine which codes
 * count as success.
 */
public class BaseResult implements ResultState {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Only COMMON_CODE_SUCCESS (10000) marks success here; subclasses that use code 0 override this.
     */
    public boolean hasSuccess() {
        return code == COMMON_CODE_SUCCESS;
    }
}
