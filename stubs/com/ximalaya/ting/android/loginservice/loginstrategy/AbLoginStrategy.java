/*
 * Stand-in for the in-house login service's third-party login strategy. A subclass gets an auth
 * result from the third-party app in getAuthCode and reports it with loginSuccess / loginFail;
 * the login service starts it with startLogin and is told the outcome once.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;

public abstract class AbLoginStrategy {

    /** How the login service hears the outcome of a strategy. */
    public interface AuthCallback {
        void onAuthSuccess(XmLoginInfo loginInfo);

        void onAuthFail(LoginFailMsg failMsg);
    }

    private AuthCallback authCallback;

    /** Starts the strategy; callback gets exactly one outcome. */
    public final void startLogin(Activity activity, AuthCallback callback) {
        authCallback = callback;
        getAuthCode(activity);
    }

    protected abstract void getAuthCode(Activity activity);

    /** Drops what the strategy registered (listeners etc.). */
    public abstract void release();

    protected void loginSuccess(XmLoginInfo loginInfo) {
        AuthCallback cb = authCallback;
        authCallback = null;
        if (cb != null) {
            cb.onAuthSuccess(loginInfo);
        }
    }

    protected void loginFail(LoginFailMsg failMsg) {
        AuthCallback cb = authCallback;
        authCallback = null;
        if (cb != null) {
            cb.onAuthFail(failMsg);
        }
    }
}
