package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * OAuth token reply of the SSO authorize request; field names follow the OAuth response.
 */
public class SsoAuthWrapper {

    public String access_token;
    public String refresh_token;
    public long expires_in;
    public long uid;
    public String device_id;
    public String scope;
}
