/*
 * Initializes the JsSdkManager singleton with the application and a new TingJsSdkNetworkAdapter.
 * TingJsSdkInitProviderOrActions is passed as a Class object, not as an instance.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.jsapi.jssdk.TingJsSdkInitProviderOrActions;
import com.ximalaya.ting.kid.jsapi.jssdk.TingJsSdkNetworkAdapter;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import app.js.sdk.web.core.JsSdkManager;

/**
 * JsSdk初始化task
 *
 */
public class JsSdkTask extends AppTask {
    @Override
    public void run() {
        Application application = TingApplication.getAppContext();
        JsSdkManager.getInstance().init(application, TingJsSdkInitProviderOrActions.class, new TingJsSdkNetworkAdapter());
    }
}
