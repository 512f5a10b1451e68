/*
 * Supplies single-sign-on auth info and accepts the OAuth2 access token that results.
 */
package com.ximalaya.ting.kid.common;

import com.ximalaya.ting.kid.domain.model.sso.SsoAuth2AccessToken;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;

public interface OAuthController {

    SsoAuthInfo getSsoAuthInfo();

    void setAccessToken(SsoAuth2AccessToken accessToken);
}
