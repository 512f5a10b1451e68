/*
 * Keeps the token provider that the host app sets and hands each access-token read on to it.
 */
package com.ximalaya.xiaoya.mobilesdk.modules.account;

final class AccountSdkImpl implements IAccountSdk {

    private volatile ITokenProvider tokenProvider;

    @Override
    public void setTokenProvider(ITokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public String getAccessToken() {
        // Reading the volatile field once means a concurrent setTokenProvider cannot change the
        // provider between the check and the call.
        ITokenProvider provider = tokenProvider;
        return provider != null ? provider.getAccessToken() : null;
    }
}
