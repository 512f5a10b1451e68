/*
 * Carries a fast-login reply: success flag, code and message, token, user ids, nickname, phone,
 * three logo sizes, and follow-up flags such as binding or validating a phone; it has no
 * accessors.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * FastLoginResult
 */
public class FastLoginResult {
    private boolean isFirst;
    private boolean success;
    private int ret;
    private String msg;
    private int loginFromId;
    private String token;
    private String realUid;
    private String smallLogo;
    private String middleLogo;
    private String largeLogo;
    private String nickname;
    private String mPhone;
    private long uid;
    private boolean isVEmail;
    private boolean setPwd;
    private boolean gotoBindMPhone;
    private boolean gotoValidateMobile;
    private boolean verified;
}
