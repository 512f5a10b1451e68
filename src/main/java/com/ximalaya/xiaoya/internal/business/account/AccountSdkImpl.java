/*
 * Implements the account SDK as one shared instance. It checks and refreshes the OS access token
 * stored in the config SDK, logs in with a platform credential, and tells registered listeners
 * when the refresh token can no longer be used. checkToken decides from the stored expiry time
 * whether a refresh is needed and, if so, calls refreshToken. Both requests are built as signed
 * XMRequestBean parameters posted through OkHttpWrapper, and the TokenCallBack receives the HTTP
 * result.
 */
package com.ximalaya.xiaoya.internal.business.account;

import com.ximalaya.xiaoya.internal.business.account.bean.XYToken;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.env.Urls;
import com.ximalaya.xiaoya.internal.core.http.OkHttpWrapper;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.request.XMRequestBean;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 账号sdk对外单例
 */
final class AccountSdkImpl implements IAccountSdk {

    /**
     * The holder class is initialized by the JVM on the first call, so the instance is created
     * once and lazily.
     */
    public static AccountSdkImpl getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        public static final AccountSdkImpl instance = new AccountSdkImpl();
    }

    //------------------------------------------------------------------------------------token相关
    /**
     * 检查token是否过期
     */
    @Override
    public final void checkToken(final BaseCallback<Void> callback) {
        // Both tokens must be present; if either is empty, the caller fails at once without a
        // network request.
        String accessToken = IConfigSdk.Holder.getIns().getAccessToken();
        String refreshToken = IConfigSdk.Holder.getIns().getRefreshToken();
        if (accessToken.isEmpty() || refreshToken.isEmpty()) {
            XiaoyaLog.info("AccountSdkImpl", "checkToken(): token为空");
            callback.onFail(701403, "OsAccessToken为空，请重新登录");
            return;
        }

        // accessToken 2小时过期
        long now = System.currentTimeMillis() / 1000;
        // The stored expiry is treated as an absolute Unix time in seconds and compared with now.
        // Once it has passed, a refresh is attempted; otherwise the caller succeeds at once.
        if (now > IConfigSdk.Holder.getIns().getExpiresInSecond()) {
            XiaoyaLog.info("AccountSdkImpl", "checkToken(): accessToken 2小时过期, 尝试刷新token");
            // The anonymous subclass calls super first, so TokenCallBack's own handling runs
            // before the caller is told the outcome. On success the caller receives null, not the
            // new token.
            refreshToken(new TokenCallBack(null) {

                @Override
                public final void onFail(int errorCode, String errorMsg) {
                    super.onFail(errorCode, errorMsg);
                    if (errorCode == 500401) {
                        //refreshToken过期(已30天), 无法继续刷新token
                        XiaoyaLog.info("AccountSdkImpl", "checkToken(): 尝试刷新token " + "-> onFail() -> refreshToken 30天过期, 无法继续刷新token, 通知观察者重新登录");
                        notifyRefreshTokenExpired();
                        callback.onFail(errorCode, "OsRefreshToken已过期，请重新登录");
                    } else {
                        XiaoyaLog.info("AccountSdkImpl", "checkToken(): 尝试刷新token " + "-> onFail() " + "-> errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                        callback.onFail(errorCode, errorMsg);
                    }

                }

                @Override
                public final void onSuccess(XYToken data) {
                    super.onSuccess(data);
                    XiaoyaLog.info("AccountSdkImpl", "checkToken(): 尝试刷新token " + "-> onSuccess()");
                    callback.onSuccess(null);
                }
            });
        } else {
            XiaoyaLog.info("AccountSdkImpl", "checkToken(): ExpiresIn < 2小时, token有效");
            callback.onSuccess(null);
        }
    }

    /**
     * 刷新token请求
     */
    @Override
    public final void refreshToken(TokenCallBack callback) {
        XMRequestBean bean = new XMRequestBean();
        bean.putCustomField("osRefreshToken", IConfigSdk.Holder.getIns().getRefreshToken());

        // The custom field is added before signV2, and getParamStr is read after it, the same
        // order loginByCredential uses.
        bean.signV2();
        OkHttpWrapper.post(Urls.getXyRefreshTokenUrl(), bean.getParamStr(), callback);
    }

    @Override
    public final void loginByCredential(String ptfId, String credential, TokenCallBack back) {
        XMRequestBean bean = new XMRequestBean();
        bean.putCustomField("ptfId", ptfId);
        bean.putCustomField("credential", credential);
        bean.signV2();
        OkHttpWrapper.post(Urls.getXyCredentialLoginUrl(), bean.getParamStr(), back);
    }

    //------------------------------------------------------------------------------------token过期监听
    private List<ITokenExpireListener> listeners = new ArrayList<>();

    @Override
    public final void addTokenExpireListener(ITokenExpireListener l) {
        listeners.add(l);
    }

    @Override
    public final void removeTokenExpireListener(ITokenExpireListener l) {
        listeners.remove(l);
    }

    @Override
    public final void notifyRefreshTokenExpired() {
        for (ITokenExpireListener listener : listeners) {
            listener.onRefreshTokenExpired();
        }
    }
}
