/*
 * Configures and registers the Umeng push agent for the app. The SDK config runs first, then the
 * agent options are set: foreground display, resource package, a click handler that wraps the
 * callback, and the channel name. After that, registration starts, and its outcome is only logged.
 * Last, the Huawei channel register is attempted.
 */
package com.ximalaya.ting.kid.push;

import android.app.Application;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.ximalaya.ting.kid.baseutils.router.NotifyPushHandler;

import java.lang.reflect.Method;

public class PushInitializer {
    public static void init(Application application, String channel, NotifyPushHandler.PushCallback callback) {
        // Runs before PushAgent.getInstance so the agent is created after the SDK has been
        // configured.
        PushSdkConfig.init(application);
        PushAgent mPushAgent = PushAgent.getInstance(application);
        // Notifications are shown even while the app is in the foreground.
        mPushAgent.setNotificationOnForeground(true);
        mPushAgent.setResourcePackageName("com.ximalaya.ting.kid");
        mPushAgent.setNotificationClickHandler(new PushClickHandler(callback));
        mPushAgent.setPushCheck(false);
        mPushAgent.setNotificationChannelName(channel);
        // Registration is asynchronous, and neither outcome is retried or reported to the caller,
        // only logged.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onFailure(String s, String s1) {
                PushLog.log("UPushServiceImpl", "onFailure() called with: s = [" + s + "], s1 = [" + s1 + "]");
            }

            @Override
            public void onSuccess(String s) {
                PushLog.log("UPushServiceImpl", "onSuccess() called with: s = [" + s + "]");
            }
        });

        // The Huawei channel is looked up reflectively so a missing SDK only logs an error.
        try {
            String className = "org.android.agoo.huawei.HuaWeiRegister";
            Class registerClass = Class.forName(className);
            Method register = registerClass.getMethod("register", Application.class);
            // Invoked with a null receiver because register is called as a static method, and an
            // exception thrown inside it also ends up in the catch below.
            register.invoke(null, application);
            PushLog.log("UPushServiceImpl", "HuaWeiRegister init success ");
        } catch (Exception e) {
            PushLog.log("UPushServiceImpl", "HuaWeiRegister init error " + e);
        }
    }
}
