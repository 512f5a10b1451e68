/*
 * Configures the mobile SDK as a device client. It uses the product id and secret from the stored
 * token's config, the access token passed in, the platform device id and the OS API level. It then
 * installs a token provider that asks XiaoyaSDK for the access token each time the provider is
 * called. initSdk does nothing until TokenManager holds a token.
 */
package com.miroria.wear.xiaoyaos.sdkbridge;

import android.content.Context;
import android.os.Build;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.ximalaya.xiaoya.XiaoyaSDK;
import com.ximalaya.xiaoya.mobilesdk.AppConfigBean;
import com.ximalaya.xiaoya.mobilesdk.XYMobileSdk;
import com.ximalaya.xiaoya.mobilesdk.modules.account.IAccountSdk;
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.XiaoyaosToken;

public class XiaoyaSdkManager {

    public static XiaoyaSdkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that single instance race-free.
     */
    public static class InstanceHolder {
        private final static XiaoyaSdkManager INSTANCE = new XiaoyaSdkManager();
    }

    /**
     * 初始化账号单元SDK
     */
    public void initSdk(Context context, String accessToken) {
        XiaoyaosToken xiaoyaosToken = com.miroria.wear.xiaoyaos.core.token.TokenManager.getInstance().getToken();
        // Without a stored token the SDK is left unconfigured, and the caller gets no sign of
        // this.
        if (xiaoyaosToken == null) {
            return;
        }
        XYMobileSdk.getInstance().init(context);
        // Requires the token to carry both a data and a config block; if either is null, a
        // NullPointerException is thrown here, after init has already run.
        AppConfigBean appConfigBean = AppConfigBean.Factory.createAsDevice(
                xiaoyaosToken.getData().getConfig().getProductId(),
                xiaoyaosToken.getData().getConfig().getProductSecret(),
                accessToken,
                BaseParamsProvider.getDeviceId(),
                String.valueOf(Build.VERSION.SDK_INT));
        XYMobileSdk.getInstance().setAppConfig(appConfigBean);
        XYMobileSdk.getInstance().setEnvironment(2);
        // The accessToken argument is fixed into the config once, while this provider reads
        // XiaoyaSDK's token on every call, so the two can drift apart later.
        XYMobileSdk.getAccountSdk().setTokenProvider(new IAccountSdk.ITokenProvider() {
            @Override
            public String getAccessToken() {
                return XiaoyaSDK.getInstance().getAccessToken();
            }
        });
    }

}
