package com.ximalaya.xiaoya.mobilesdk.modules.account;

/**
 * Account part of the mobile SDK; the host app supplies the OS access token.
 */
public interface IAccountSdk {

    void setTokenProvider(ITokenProvider tokenProvider);

    /**
     * The provider's current token, or null without a provider.
     */
    String getAccessToken();

    interface ITokenProvider {
        String getAccessToken();
    }

    final class Factory {
        public static IAccountSdk create() {
            return new AccountSdkImpl();
        }
    }
}
