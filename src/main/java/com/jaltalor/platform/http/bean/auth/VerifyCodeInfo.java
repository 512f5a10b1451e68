/*
 * Holds a verify-code reply's success flag, code, message, checkUUID and checkCodeUrl.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * VerifyCodeInfo
 */
public class VerifyCodeInfo {
    private boolean success;
    private int ret;
    private String msg;
    private String checkUUID;
    private String checkCodeUrl;
}
