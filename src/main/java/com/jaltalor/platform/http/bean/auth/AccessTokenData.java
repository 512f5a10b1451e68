/*
 * Holds a token response's access and refresh tokens, lifetime, device id and uid; only the access
 * token and expires_in have getters.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * AccessTokenData
 */

public class AccessTokenData {
    public static final String PREFIX_API_LOGIN_REFRESH_TOKEN = "______";
    private String access_token;
    private String device_id;
    private int expires_in;
    private String refresh_token;
    private int uid;

    public String getAccessToken() {
        return access_token;
    }

    public int getExpiresIn() {
        return expires_in;
    }
}
