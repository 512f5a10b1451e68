package com.miroria.wear.xiaoyaos.nlu;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.miroria.wear.xiaoyaos.core.token.TokenManager;
import com.miroria.wear.xiaoyaos.sdkbridge.XiaoyaSdkManager;
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluPayload;
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.XiaoyaosToken;
import com.ximalaya.xiaoya.XiaoyaSDK;
import com.ximalaya.xiaoya.bean.NluResult;
import com.ximalaya.xiaoya.internal.business.account.IAccountSdk;
import com.ximalaya.xiaoya.internal.business.account.TokenCallBack;
import com.ximalaya.xiaoya.internal.business.account.bean.XYToken;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.env.Urls;
import com.ximalaya.xiaoya.internal.core.http.OkHttpWrapper;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.MainThreadCallback;
import com.ximalaya.xiaoya.internal.core.http.request.XMRequestBean;
import com.ximalaya.xiaoya.internal.core.http.response.XYOsBean;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * The app's link to the voice SDK. With the Xiaoya OS token of the logged-in account (kept by
 * TokenManager) it initialises the native SDK, logs in with the token's credential, and starts the
 * mobile SDK with the OS access token. Voice search then starts and stops recognition here, and
 * typed queries go to the OS gateway.
 */
public class XYSdkHelper {

    private static final String TAG = "XYSdkHelper";

    private volatile boolean xySdkInited;
    private boolean initializing;
    private int initGeneration;

    public static XYSdkHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final XYSdkHelper INSTANCE = new XYSdkHelper();
    }

    /**
     * True once the SDK is initialised and logged in.
     */
    public boolean isXySdkInited() {
        return xySdkInited;
    }

    /**
     * Starts initialisation in the background unless it is done or running. Without a stored OS
     * token nothing happens.
     */
    public void initSdk(Context context) {
        final Context appContext = context.getApplicationContext();
        final XiaoyaosToken token = TokenManager.getInstance().getToken();
        if (token == null || token.getData() == null) {
            Log.i(TAG, "initSdk: no xiaoyaos token");
            return;
        }
        final int generation;
        synchronized (this) {
            if (xySdkInited || initializing) {
                return;
            }
            initializing = true;
            generation = initGeneration;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!XiaoyaSDK.getInstance().isSdkInited()) {
                    int code = XiaoyaSDK.getInstance().init(appContext, token.getData().transformationOSConfig(appContext));
                    if (code != 0) {
                        Log.i(TAG, "initSdk: XiaoyaSDK init failed, code=" + code);
                        finishInit(false);
                        return;
                    }
                }
                login(appContext, token, generation);
            }
        }, "xysdk-init").start();
    }

    private synchronized void finishInit(boolean success) {
        initializing = false;
        xySdkInited = success;
    }

    /**
     * Logs in with the token's credential; TokenCallBack stores the OS tokens it gets.
     */
    private void login(final Context context, XiaoyaosToken token, final int generation) {
        IAccountSdk.Holder.getIns().loginByCredential(token.getPtfId(), token.getCredential(),
                new TokenCallBack(new BaseCallback<XYToken>() {
                    @Override
                    public void onSuccess(XYToken data) {
                        synchronized (XYSdkHelper.this) {
                            if (generation != initGeneration) {
                                return;
                            }
                            XiaoyaSdkManager.getInstance().initSdk(context, data.getOsAccessToken());
                            finishInit(true);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Log.i(TAG, "login failed: " + errorCode + ", " + errorMsg);
                        finishInit(false);
                    }
                }));
    }

    /**
     * The app account logged in: initialise, or renew the OS tokens when already initialised.
     */
    public void onLogin(Context context) {
        if (xySdkInited) {
            refreshXyOsToken();
        } else {
            initSdk(context);
        }
    }

    /**
     * The app account logged out: recognition stops and the OS tokens of that account are dropped.
     */
    public void onLogout() {
        stopRecognize();
        IConfigSdk config = IConfigSdk.Holder.getIns();
        config.setAccessToken("");
        config.setRefreshToken("");
        config.setExpiresInSecond(0);
        config.setUserId("");
        TokenManager.getInstance().clearToken();
        synchronized (this) {
            initGeneration++;
        }
        finishInit(false);
    }

    /**
     * Logs in again with the stored credential, which renews the OS tokens. Does nothing before
     * initialisation.
     */
    public void refreshXyOsToken() {
        XiaoyaosToken token = TokenManager.getInstance().getToken();
        if (!xySdkInited || token == null) {
            return;
        }
        IAccountSdk.Holder.getIns().loginByCredential(token.getPtfId(), token.getCredential(), new TokenCallBack(null));
    }

    public void startRecognize() {
        if (xySdkInited) {
            XiaoyaSDK.getInstance().startRecognize();
        }
    }

    public void stopRecognize() {
        XiaoyaSDK.getInstance().stopRecognize();
    }

    /**
     * Sends typed text to the OS gateway (app invoke, text in the "query" field) and hands the
     * reply's response part to the callback as a KidNluPayload, on the main thread.
     */
    public void queryText(final String text, KidNluCallback callback) {
        final BaseCallback<KidNluPayload> result = new MainThreadCallback<>(new BaseCallback<KidNluPayload>() {
            @Override
            public void onSuccess(KidNluPayload data) {
                callback.onSucceed(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
        IAccountSdk.Holder.getIns().checkToken(new BaseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                XMRequestBean bean = new XMRequestBean();
                bean.putCustomField("query", text);
                bean.signV2();
                OkHttpWrapper.get(Urls.getXyBaseAppInvokeUrl(), bean.getSortedParams(), new BaseCallback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String body = response.body() != null ? response.body().string() : "";
                            XYOsBean bean = JsonUtils.JsonHolder.getGson().fromJson(body, XYOsBean.class);
                            if (bean == null || bean.getResponse() == null) {
                                result.onFail(701402, "empty nlu response");
                                return;
                            }
                            String payload = NluResult.getNluByResult(bean).getPayload();
                            result.onSuccess(JsonUtils.JsonHolder.getGson().fromJson(payload, KidNluPayload.class));
                        } catch (IOException | JsonSyntaxException e) {
                            result.onFail(701402, "nlu response parse failed: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        result.onFail(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                result.onFail(errorCode, errorMsg);
            }
        });
    }
}
