package com.ximalaya.xiaoya.internal.business.account;

import com.ximalaya.xiaoya.internal.business.account.bean.XYToken;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.DelegatingCallback;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

/**
 * Result of a login or token refresh. A received token is stored in the config first, then the
 * wrapped callback (may be null) is told. OkHttpWrapper finds XYToken as the response type from
 * this class's superclass.
 */
public class TokenCallBack extends DelegatingCallback<XYToken> {

    public TokenCallBack(BaseCallback<XYToken> callback) {
        super(callback);
    }

    @Override
    public void onSuccess(XYToken data) {
        IConfigSdk config = IConfigSdk.Holder.getIns();
        config.setAccessToken(data.getOsAccessToken());
        config.setRefreshToken(data.getOsRefreshToken());
        // Stored as the absolute expiry in seconds, which checkToken compares with the clock.
        config.setExpiresInSecond(System.currentTimeMillis() / 1000 + data.getExpiresIn());
        config.setUserId(data.getUserId());
        XiaoyaLog.info("TokenCallBack", "token saved, expiresIn=" + data.getExpiresIn());
        super.onSuccess(data);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        XiaoyaLog.info("TokenCallBack", "onFail: errorCode=" + errorCode + ", errorMsg=" + errorMsg);
        super.onFail(errorCode, errorMsg);
    }
}
