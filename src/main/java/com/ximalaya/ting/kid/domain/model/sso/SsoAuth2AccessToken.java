/*
 * Collects a granted token's fields through setters and hands them out together as one Bundle.
 * Each value is a String, expiry included, and goes into the bundle exactly as it was set. A field
 * that was never set goes in as null.
 */
package com.ximalaya.ting.kid.domain.model.sso;

import android.os.Bundle;

/**
 * Access token granted to a third-party app through SSO.
 */
public class SsoAuth2AccessToken {

    private String token;
    private String refreshToken;
    /**
     * Kept as text as received; nothing here parses it or gives it a unit.
     */
    private String expiresIn;
    private String uid;
    private String deviceId;
    private String scope;

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * The token as the asking app receives it, under the OAuth reply's names.
     */
    public Bundle getAuthBundle() {
        // A new Bundle on each call, so later setter calls do not change a bundle already
        // returned.
        Bundle bundle = new Bundle();
        bundle.putString("access_token", token);
        bundle.putString("refresh_token", refreshToken);
        bundle.putString("expires_in", expiresIn);
        bundle.putString("uid", uid);
        bundle.putString("device_id", deviceId);
        bundle.putString("scope", scope);
        return bundle;
    }
}
