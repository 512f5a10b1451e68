/*
 * Holds the four string parts of an SSO error, each empty until set, and exports them as a Bundle
 * whose keys are the field names.
 */
package com.ximalaya.ting.kid.domain.model.sso;

import android.os.Bundle;

public class SsoErrorInfo {

    private String error_no = "";

    private String error_code = "";

    private String error_desc = "";

    private String service = "";

    /**
     * Builds a new Bundle on every call, so a caller can change the result without touching this
     * object; null fields go in as null values.
     */
    public Bundle getErrorBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("error_no", error_no);
        bundle.putString("error_code", error_code);
        bundle.putString("error_desc", error_desc);
        bundle.putString("service", service);
        return bundle;
    }
    public String getErrorCode() {
        return error_code;
    }
    public String getErrorDesc() {
        return error_desc;
    }
    public String getErrorNo() {
        return error_no;
    }
    public String getService() {
        return service;
    }
    public void setErrorCode(String errorCode) {
        error_code = errorCode;
    }
    public void setErrorDesc(String errorDesc) {
        error_desc = errorDesc;
    }
    public void setErrorNo(String errorNo) {
        error_no = errorNo;
    }
    public void setService(String service) {
        this.service = service;
    }
}
