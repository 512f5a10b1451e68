/*
 * Account calls are reached through Holder.getIns, which returns AccountSdkImpl's single shared
 * instance.
 */
package com.ximalaya.xiaoya.internal.business.account;

import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;

/**
 * OS account: token check and refresh, credential login and the refresh-token expiry listeners.
 */
public interface IAccountSdk {

    void checkToken(BaseCallback<Void> callback);

    /**
     * The TokenCallBack saves the new tokens and the absolute expiry to the config before its
     * wrapped callback hears of success.
     */
    void refreshToken(TokenCallBack callback);

    void loginByCredential(String ptfId, String credential, TokenCallBack callback);

    void addTokenExpireListener(ITokenExpireListener listener);

    void removeTokenExpireListener(ITokenExpireListener listener);

    void notifyRefreshTokenExpired();

    final class Holder {
        public static IAccountSdk getIns() {
            return AccountSdkImpl.getInstance();
        }
    }
}
