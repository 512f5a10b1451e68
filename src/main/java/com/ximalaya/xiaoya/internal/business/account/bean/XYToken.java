package com.ximalaya.xiaoya.internal.business.account.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * OS token pair returned by the login and refresh-token calls. Gson fills the fields, so their
 * names equal the JSON keys.
 */
@Keep
public class XYToken implements Serializable {
    private String osAccessToken;
    private String osRefreshToken;
    /**
     * Lifetime of the access token in seconds, counted from the response.
     */
    private long expiresIn;
    private String userId;

    public String getOsAccessToken() {
        return osAccessToken;
    }

    public String getOsRefreshToken() {
        return osRefreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getUserId() {
        return userId;
    }
}
