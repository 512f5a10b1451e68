/*
 * Holds an access token with its lifetime, scope and string uid; getters expose only the token and
 * the lifetime.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * AccessTokenInfo
 */

public class AccessTokenInfo {
    private String access_token;
    private int expires_in;
    private String scope;
    private String uid;

    public String getAccessToken() {
        return access_token;
    }

    public int getExpiresIn() {
        return expires_in;
    }
}
