/*
 * Stand-in for the in-house login service's passport server requests. SMS codes, phone sign-in
 * and the bind status go to the passport host of the environment (ConstantsForLogin.environmentId)
 * through the transport the app gives (IRequestData), off the main thread; the answer, parsed,
 * comes back on the main thread (ret 0: onSuccess, else onError with its ret and msg). A JSON post
 * to a full URL (the device scan authorization's verifyQRCode) goes the same way to that URL. The
 * other requests (binding a phone or a third party) answer an error, code SERVICE_UNAVAILABLE.
 */
package com.ximalaya.ting.android.loginservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;

import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;

import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest {

    /** Error code of every request: the passport server is not available. */
    public static final int SERVICE_UNAVAILABLE = -1;
    public static final String SERVICE_UNAVAILABLE_MSG = "登录服务不可用";

    /** SMS purpose: 1 = login code, 3 = bind code. */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({1, 3})
    public @interface SendSmsType {
    }

    /** The passport hosts of production (environment 1) and test. */
    private static final String PRODUCTION_HOST = "https://passport.service.example";
    private static final String TEST_HOST = "http://passport.staging.service.example";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile WeakReference<IHandleRequestCode> handleRequestCode;

    private LoginRequest() {
    }

    /** Handler of special server answers; held weakly. */
    public static void setHandleRequestCode(WeakReference<IHandleRequestCode> handler) {
        handleRequestCode = handler;
    }

    public static void sendSms(Activity activity, @SendSmsType int type, IRequestData requestData,
                               Map<String, String> params, IDataCallBackUseLogin<BaseResponse> callback) {
        Map<String, String> body = new HashMap<>(params);
        body.put("type", String.valueOf(type));
        post(requestData, "/mobile/sms/send", body, BaseResponse.class, callback);
    }

    public static void verifySms(IRequestData requestData, Map<String, String> params,
                                 IDataCallBackUseLogin<VerifySmsResponse> callback) {
        fail(callback);
    }

    public static <T> void bindPhone(IRequestData requestData, Map<String, String> params,
                                     IDataCallBackUseLogin<T> callback) {
        fail(callback);
    }

    public static void getBindStatus(IRequestData requestData, Map<String, String> params,
                                     IDataCallBackUseLogin<BindStatusResult> callback) {
        post(requestData, "/mobile/bind/status", params, BindStatusResult.class, callback);
    }

    public static <T> void unBindThird(IRequestData requestData, int thirdId, Map<String, String> params,
                                       IDataCallBackUseLogin<T> callback) {
        fail(callback);
    }

    /** JSON POST to url whose body the parser turns into the result. */
    public static <T> void basePostRequestParmasToJson(IRequestData requestData, String url, Map<String, String> params,
                                                       IDataCallBackUseLogin<T> callback, IRequestCallBack<T> parser) {
        post(requestData, url, params == null ? new HashMap<String, String>() : params, parser, callback);
    }

    /** Posts the params as JSON to the passport host's path; the body parsed as type answers. */
    static <T extends BaseResponse> void post(final IRequestData requestData, final String path,
                                              final Map<String, String> params, final Class<T> type,
                                              final IDataCallBackUseLogin<T> callback) {
        String host = ConstantsForLogin.environmentId == 1 ? PRODUCTION_HOST : TEST_HOST;
        post(requestData, host + path, params, new IRequestCallBack<T>() {
            @Override
            public T success(String content) {
                return new Gson().fromJson(content, type);
            }
        }, callback);
    }

    /** Posts the params as JSON to the URL; the parser's result answers (a BaseResponse by its ret). */
    private static <T> void post(final IRequestData requestData, final String url,
                                 final Map<String, String> params, final IRequestCallBack<T> parser,
                                 final IDataCallBackUseLogin<T> callback) {
        if (requestData == null) {
            fail(callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                try {
                    final T parsed = parser.success(requestData.postByJson(url, params));
                    final BaseResponse result = parsed instanceof BaseResponse ? (BaseResponse) parsed : null;
                    if (result != null && result.getRet() == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(parsed);
                                }
                            }
                        });
                        return;
                    }
                    code = result != null ? result.getRet() : SERVICE_UNAVAILABLE;
                    message = result != null ? result.getMsg() : SERVICE_UNAVAILABLE_MSG;
                } catch (LoginException e) {
                    code = e.getCode();
                    message = e.getMessage();
                } catch (Exception | LinkageError e) {
                    // A body that is not the answer's form, or a transport that cannot run here.
                    code = SERVICE_UNAVAILABLE;
                    message = SERVICE_UNAVAILABLE_MSG;
                }
                final int errorCode = code;
                final String errorMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
            }
        }, "passport-request").start();
    }

    static void fail(final IDataCallBackUseLogin<?> callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(SERVICE_UNAVAILABLE, SERVICE_UNAVAILABLE_MSG);
            }
        });
    }
}
