/*
 * Stand-in for the in-house login service. The strategy and callback plumbing works as callers
 * use it (a third-party strategy gets its auth result, bind strategies their bind parameters),
 * but third-party logins and binds are not available: those steps end in onLoginFailed / onError
 * with LoginRequest.SERVICE_UNAVAILABLE. Phone login (number + SMS code) is asked of the passport
 * host through LoginRequest; its answer is the login model. Callbacks run on the main thread.
 */
package com.ximalaya.ting.android.loginservice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.base.IThirdLoginStrategyFactory;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;

import java.util.HashMap;
import java.util.Map;

public class LoginService {

    private static final LoginService INSTANCE = new LoginService();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private IRequestData requestData;

    private LoginService() {
    }

    public static LoginService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IRequestData requestData) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.requestData = requestData;
    }

    /** The transport given to init (null before init). */
    public IRequestData getRquestData() {
        return requestData;
    }

    public void loginWithThirdSdk(int loginType, IThirdLoginStrategyFactory factory, Activity activity,
                                  final XMLoginCallBack callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onLoginBegin();
                }
                final AbLoginStrategy strategy;
                try {
                    strategy = factory.getLoginStrategyByType(loginType);
                } catch (RuntimeException e) {
                    loginFailed(callBack, new LoginFailMsg(LoginRequest.SERVICE_UNAVAILABLE, String.valueOf(e.getMessage())));
                    return;
                }
                strategy.startLogin(activity, new AbLoginStrategy.AuthCallback() {
                    @Override
                    public void onAuthSuccess(XmLoginInfo loginInfo) {
                        strategy.release();
                        // The auth result would now be exchanged for a login at the passport server.
                        loginFailed(callBack, unavailable());
                    }

                    @Override
                    public void onAuthFail(LoginFailMsg failMsg) {
                        strategy.release();
                        loginFailed(callBack, failMsg != null ? failMsg : unavailable());
                    }
                });
            }
        });
    }

    /** Phone number + SMS code login (a passport server call). */
    public void loginQuick(Activity activity, String phone, String smsCode, final XMLoginCallBack callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onLoginBegin();
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                params.put("code", smsCode);
                LoginRequest.post(requestData, "/mobile/login/quick", params, LoginInfoModelNew.class,
                        new IDataCallBackUseLogin<LoginInfoModelNew>() {
                            @Override
                            public void onSuccess(LoginInfoModelNew result) {
                                if (callBack != null) {
                                    callBack.onXMLoginSuccess(result, new XmLoginInfo());
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                loginFailed(callBack, new LoginFailMsg(code, message));
                            }
                        });
            }
        });
    }

    public void bindWeibo(Activity activity, AbBindStrategy strategy, IDataCallBackUseLogin<BaseResponse> callback) {
        bind(activity, strategy, callback);
    }

    public void bindQQ(Activity activity, AbBindStrategy strategy, IDataCallBackUseLogin<BaseResponse> callback) {
        bind(activity, strategy, callback);
    }

    public void bindWx(Activity activity, AbBindStrategy strategy, IDataCallBackUseLogin<BaseResponse> callback) {
        bind(activity, strategy, callback);
    }

    private void bind(final Activity activity, final AbBindStrategy strategy,
                      final IDataCallBackUseLogin<BaseResponse> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                strategy.getBindKey(activity, new IBindCallBack() {
                    @Override
                    public void onBindInfoCallBack(Map<String, String> bindParams) {
                        // The bind parameters would now be sent to the passport server.
                        LoginRequest.fail(callback);
                    }

                    @Override
                    public void onBindError(final BindFailMsg failMsg) {
                        if (callback == null) {
                            return;
                        }
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(failMsg != null ? failMsg.getCode() : LoginRequest.SERVICE_UNAVAILABLE,
                                        failMsg != null ? failMsg.getMsg() : LoginRequest.SERVICE_UNAVAILABLE_MSG);
                            }
                        });
                    }
                });
            }
        });
    }

    private static LoginFailMsg unavailable() {
        return new LoginFailMsg(LoginRequest.SERVICE_UNAVAILABLE, LoginRequest.SERVICE_UNAVAILABLE_MSG);
    }

    private void loginFailed(final XMLoginCallBack callBack, final LoginFailMsg msg) {
        if (callBack == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onLoginFailed(msg);
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
