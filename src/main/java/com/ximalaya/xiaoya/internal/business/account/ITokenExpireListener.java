package com.ximalaya.xiaoya.internal.business.account;

/**
 * Told when the refresh token has expired and the user must log in again.
 */
public interface ITokenExpireListener {

    void onRefreshTokenExpired();
}
