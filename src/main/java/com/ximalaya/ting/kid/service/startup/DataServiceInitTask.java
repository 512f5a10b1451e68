/*
 * Builds the app's data-layer services, registers them with ServiceLocator, then initializes
 * AuthorizationCenter from that locator. Every web service created in run shares one multi-process
 * MMKV store and the WebServiceClient singleton. The download service gets a DownloadEnvironment
 * listener before registration. If building the download module or registering the locator throws
 * anything, the Throwable is logged, and on KitKat or later the app's user data is cleared.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.AccountWebService;
import com.ximalaya.ting.kid.data.web.CopyrightLocationService;
import com.ximalaya.ting.kid.data.web.PaymentWebService;
import com.ximalaya.ting.kid.data.web.SceneWebService;
import com.ximalaya.ting.kid.data.web.WebContentService;
import com.ximalaya.ting.kid.data.web.WhiteListWebService;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.AuthorizationCenter;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.listener.ConfigUrlResolverCallback;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.download.ServiceSessionManager;
import com.ximalaya.ting.kid.service.download.callback.DownloadTrackServiceImpl;
import com.ximalaya.ting.kid.service.download.repository.DownloadEnvironment;
import com.ximalaya.ting.kid.service.interceptor.UrlTransformerChain;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class DataServiceInitTask extends AppTask {

    /**
     * run reads WebServiceClient, which NetworkInitTask sets up through WebServiceClient.init, and
     * ConfigService, which ConfigInitTask initializes, so those tasks come first. A new list is
     * built on each call.
     */
    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(WebInitTask.class);
        dependTasks.add(NetworkInitTask.class);
        dependTasks.add(ConfigInitTask.class);
        return dependTasks;
    }

    @Override
    public void run() {
        // MMKV must be initialized before mmkvWithID opens the store. The TingKid ID in
        // MULTI_PROCESS_MODE lets every process of the app share this one store.
        MMKV.initialize(TingApplication.getAppContext());
        MMKV kv = MMKV.mmkvWithID("TingKid", MMKV.MULTI_PROCESS_MODE);
        AccountWebService accountWebService = new AccountWebService(TingApplication.getAppContext(),
                WebServiceClient.getInstance(),
                AccountManager.getInstance(),
                kv);
        WebContentService contentWebService = new WebContentService(AccountManager.getInstance(),
                ConfigService.getInstance(),
                WebServiceClient.getInstance(),
                kv);
        SceneWebService sceneWebService = new SceneWebService(AccountManager.getInstance(),
                WebServiceClient.getInstance(),
                kv);
        PaymentWebService paymentWebService = new PaymentWebService(AccountManager.getInstance(),
                WebServiceClient.getInstance(),
                kv);
        WhiteListWebService whiteListWebService = new WhiteListWebService(
                WebServiceClient.getInstance().getEnv(),
                new ConfigUrlResolverCallback(),
                kv
        );
        ServiceSessionManager serviceSessionManager = new ServiceSessionManager(WebServiceClient.getInstance());
        CopyrightLocationService copyrightLocationService = new CopyrightLocationService(
                WebServiceClient.getInstance(),
                kv
        );

        // Only the download module and the ServiceLocator registration are guarded. An exception
        // from the service constructors above leaves run uncaught.
        try {
            // download module init
            DownloadTrackServiceImpl trackDownloadService = new DownloadTrackServiceImpl(
                    TingApplication.getAppContext(),
                    contentWebService,
                    TingApplication.getDbLooper()
            );
            DownloadEnvironment env = new DownloadEnvironment(
                    TingApplication.getAppContext(),
                    new UrlTransformerChain()
            );
            // The environment is registered as a download listener on the track service before
            // that service goes to ServiceLocator.
            trackDownloadService.addDownloadListener(env);
            // end

            ServiceLocator.initialize(
                    accountWebService,
                    contentWebService,
                    sceneWebService,
                    paymentWebService,
                    serviceSessionManager,
                    trackDownloadService,
                    whiteListWebService,
                    copyrightLocationService
            );

        } catch (Throwable e) {
            // clearApplicationUserData exists only from KitKat, so older devices only log the
            // failure. AuthorizationCenter.init below runs whether or not the try block succeeded.
            Log.w("ServiceTask", "run() failure. ", e);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ((ActivityManager) TingApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value
        }

        // 认证中心
        AuthorizationCenter.init(TingApplication.getAppContext(), ServiceLocator.getInstance());
    }

    /**
     * Reports needWait as true, the same as ConfigInitTask.
     */
    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }
}
