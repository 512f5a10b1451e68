/*
 * Sets up XmLogger once with synchronous, unencrypted file logging, the provider's uid inquiry and
 * an upload handler built from that provider, with debug output sent to TraceConfigManager. It
 * then applies the debug upload setting.
 */
package com.ximalaya.ting.kid.service.xmlog;

import android.content.Context;

import com.talreto.common.android.lib.util.LogUtil;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploadHandler;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadSchedulerBase;
import com.ximalaya.ting.android.xmtrace.TraceConfigManager;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.PrivacyService;

public class XmLogInitializer {

    public static void init(Context context, XmLogGlobalProvider xmLogGlobalProvider) {
        UploadSchedulerBase.updateEnvironment(1);

        XmLogConfig.Builder configBuilder = new XmLogConfig.Builder();

        configBuilder.setSyncEnable(true).setWritFileEnable(true).setEncryptEnable(false);
        XmLogConfig xmLogConfig = configBuilder
                .setAppVersion("3.16.5")
                .setExpendInquiry(xmLogGlobalProvider.expendInquiry)
                .setUploadHandler(new LogUploadHandler(context, xmLogGlobalProvider))
                .setLogDebugListener(s -> TraceConfigManager.getInstance().debugLog(s))
                .build();

        XmLogger.init(context, xmLogConfig);

        enableLogIfAllowed();
    }

    public static void enableLogIfAllowed() {
        LogUtil.INSTANCE.debug("XmLogManager", "init: ---- logEnable 000 ");
        // Before privacy consent this returns without touching the upload handler; being public,
        // it can be called again after consent is granted.
        if (!PrivacyService.INSTANCE.isGranted()) {
            return;
        }
        // Debug upload is switched on only in a debug environment and explicitly off otherwise.
        boolean logEnable = TingApplication.getInstance().isDebugEnvironment();
        LogUtil.INSTANCE.debug("XmLogManager", "init: ---- logEnable 111 " + logEnable);
        LogUploadHandler.setDebugEnabled(logEnable);
    }
}
