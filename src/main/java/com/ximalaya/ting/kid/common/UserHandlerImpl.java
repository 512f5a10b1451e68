/*
 * Supplies access tokens and the user id to an SDK through the TokenService interface, wrapping
 * each result in an Observable. callToken returns the current account's token while it is
 * unexpired; otherwise it refreshes the token through the auth API, saves it on the account and
 * asks the SDK helper to refresh. When there is no usable token, it logs the account out. A
 * missing token is reported either as an error observable or as the sentinel string
 * "null_observable_string". callTokenAll replaces that sentinel with a device-level token from
 * callTokenTemp.
 */
package com.ximalaya.ting.kid.common;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.jaltalor.platform.exception.JaltalorException;
import com.jaltalor.platform.http.bean.auth.AccessTokenData;
import com.jaltalor.platform.http.bean.auth.AccessTokenInfo;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel;
import com.miroria.wear.xiaoyaos.nlu.XYSdkHelper;

import app.auth.AuthToken;
import app.auth.SerializableText;
import app.auth.TokenService;
import app.service.ServiceFactory;

/**
 * 提供出去的UserHandle，供SDK使用
 */

@Keep
public class UserHandlerImpl implements TokenService {

    /**
     * Device-level token cached between calls to callTokenTemp; it belongs to this instance, not
     * the class.
     */
    private AuthToken deviceAccessToken = new AuthToken();
    private static final SerializableText NULL_OBSERVABLE_THIRD_TOKEN =
            new SerializableText(null);

    /**
     * The exception is thrown inside the function, so it surfaces when the observable runs that
     * function, not when this method returns.
     */
    public static <T> Observable<T> createExceptionObservable(final String message) {
        return Observable.create(new Func1<Void, T>() {
            public T call(Void aVoid) {
                throw new JaltalorException(message);
            }
        });
    }

    public static <T> Observable<T> createObservable(final T t) {
        return Observable.create(new Func1<Void, T>() {
            @Override
            public T call(Void aVoid) {
                return t;
            }
        });
    }

    public static Observable<String> createStringObservable(final String t) {
        return Observable.create(new Func1<Void, String>() {
            @Override
            public String call(Void aVoid) {
                return t;
            }
        });
    }

    @Override
    public Observable<String> callToken(final boolean throwIfMissing) {
        final AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        Account.AccessToken accessToken = null;
        if (account != null && account.getBasicInfo() != null) {
            accessToken = account.getBasicInfo().accessToken;
            if (accessToken != null) {
                // expiresAt is compared with System.currentTimeMillis, so it is in milliseconds;
                // the stored token is used as is until that moment.
                if (accessToken.getExpiresAt() > System.currentTimeMillis()) {
                    return createStringObservable(accessToken.getAccessToken());
                }
                final String refreshToken = accessToken.getRefreshToken();
                // A refresh token with the six-underscore prefix is exchanged through
                // translateAccessToken, together with the account id and with the prefix removed;
                // for example "______abc" sends "abc". Any other refresh token goes to
                // getAccessToken.
                if (refreshToken.startsWith("______")) {
                    final Account account0 = account;
                    final Account.AccessToken token0 = accessToken;
                    return ServiceFactory.getAuthApi().translateAccessToken(String.valueOf(account0.getId()),
                            refreshToken.replaceFirst("______", ""), 2).flatMap(new Func1<AccessTokenInfo, Observable<String>>() {
                        @Override
                        public Observable<String> call(AccessTokenInfo accessTokenInfo) {
                            String accessToken4 = accessTokenInfo.getAccessToken();
                            // An empty translated token cannot be stored, so it is handled like a
                            // missing login.
                            if (TextUtils.isEmpty(accessToken4)) {
                                if (throwIfMissing) {
                                    throw new JaltalorException("账号登录异常~");
                                } else {
                                    return createStringObservable("null_observable_string");
                                }
                            } else {
                                // The existing token object is updated in place, keeping the same
                                // refresh token. It is then saved through updateAccountToken, and
                                // the SDK helper is asked to refresh.
                                token0.setAccessToken(accessToken4);
                                token0.setRefreshToken(refreshToken);
                                token0.setExpiresIn(accessTokenInfo.getExpiresIn());
                                token0.addExpiresIn(token0.getExpiresIn());
                                accountService.updateAccountToken(token0);
                                XYSdkHelper.getInstance().refreshXyOsToken();
                                return createStringObservable(accessToken4);
                            }
                        }
                    });
                }
                final Account.AccessToken token0 = accessToken;
                return ServiceFactory.getAuthApi().getAccessToken(refreshToken).flatMap(new Func1<AccessTokenData,
                        Observable<String>>() {
                    @Override
                    public Observable<String> call(AccessTokenData accessTokenData) {
                        // The same update as the translate path, but without the empty-token
                        // check.
                        token0.setAccessToken(accessTokenData.getAccessToken());
                        token0.setRefreshToken(refreshToken);
                        token0.setExpiresIn(accessTokenData.getExpiresIn());
                        token0.addExpiresIn(token0.getExpiresIn());
                        accountService.updateAccountToken(token0);
                        XYSdkHelper.getInstance().refreshXyOsToken();
                        return createStringObservable(accessTokenData.getAccessToken());
                    }
                });
            }
        }
        // Reached when there is no account, no basic info or no token. An account without a usable
        // token is logged out of both the QR-code login and the account service.
        if (account != null) {
            //实现account登出
            QrCodeLoginViewModel.logoutQrCodeLogin(false);
            accountService.logout(new TingService.CallbackAdapter<Void>() {});
            if (accessToken == null) {
                Log.w("UserHandler", "callToken accessToken is null...");
            }
        }
        if (throwIfMissing) {
            return createExceptionObservable("用户未登录~");
        }
        return createStringObservable("null_observable_string");
    }

    @Override
    public Observable<String> callTokenAll() {
        // Falls back to the device token only when callToken(false) yields the sentinel string.
        return callToken(false).flatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String s) {
                if (s == "null_observable_string") {
                    return callTokenTemp();
                }
                return createStringObservable(s);
            }
        });
    }

    public Observable<String> callTokenTemp() {
        if (!deviceAccessToken.isValid()) {
            return createStringObservable(deviceAccessToken.getToken());
        }
        // Requests a device token for the fixed scope "child_pad_dcs" and caches it with its
        // lifetime. A response with no token or with an expiresIn of zero or less yields the
        // sentinel instead.
        return ServiceFactory.getAuthApi().getSsecureToken("child_pad_dcs", 2).flatMap(new Func1<AccessTokenData, Observable<String>>() {
            @Override
            public Observable<String> call(AccessTokenData accessTokenData) {
                if (accessTokenData != null && !TextUtils.isEmpty(accessTokenData.getAccessToken()) && accessTokenData.getExpiresIn() > 0) {
                    deviceAccessToken.setToken(accessTokenData.getAccessToken(), accessTokenData.getExpiresIn());
                    return createStringObservable(accessTokenData.getAccessToken());
                }
                return createStringObservable("null_observable_string");
            }
        });
    }

    /**
     * Fails with an error observable when no account is signed in, because getUid then returns
     * null.
     */
    public Observable<String> callUid() {
        String uid = getUid();
        return uid == null || uid.isEmpty() ?
                createExceptionObservable("用户未登录！") : createStringObservable(uid);
    }

    /**
     * Null when there is no current account; otherwise the account id as text.
     */
    public String getUid() {
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        return account != null ? String.valueOf(account.getId()) : null;
    }
}
