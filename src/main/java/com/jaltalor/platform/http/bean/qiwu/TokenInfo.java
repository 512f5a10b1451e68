/*
 * Token data with access and refresh tokens, type, expiry and creation time; no accessors are
 * declared.
 */
package com.jaltalor.platform.http.bean.qiwu;

public class TokenInfo {
    private String accessToken;
    private String tokenType;

    /** 过期时间 */
    private int expire;
    private String createTime;
    private String refreshToken;
}
