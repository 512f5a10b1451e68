/*
 * Stand-in for the in-house login service's passport server requests. The passport server is a
 * sign-in service that is not connected here: every request answers its callback (on the main
 * thread) with an error, code SERVICE_UNAVAILABLE.
 */
package com.ximalaya.ting.android.loginservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;

import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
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
        fail(callback);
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
        fail(callback);
    }

    public static <T> void unBindThird(IRequestData requestData, int thirdId, Map<String, String> params,
                                       IDataCallBackUseLogin<T> callback) {
        fail(callback);
    }

    /** JSON POST to url whose body the parser turns into the result. */
    public static <T> void basePostRequestParmasToJson(IRequestData requestData, String url, Map<String, String> params,
                                                       IDataCallBackUseLogin<T> callback, IRequestCallBack<T> parser) {
        fail(callback);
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
