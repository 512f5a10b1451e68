package com.albera.xmdisney.module.model;

import androidx.annotation.Keep;

/**
 * The logged-in user; uid 0 and no token when nobody is logged in.
 */
@Keep
public class UserInfo {

    private long uid;
    private String token;

    public UserInfo() {
    }

    public UserInfo(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
