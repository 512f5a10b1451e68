/*
 * When canUseX5 is false, forces the system WebView. Otherwise configures the X5 SDK and starts
 * its environment with callbacks that only log.
 */
package com.ximalaya.ting.kid.service.startup;

import android.os.Build;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class X5WebTask extends AppTask {

    @Override
    public void run() {
        if (!canUseX5()) {
            QbSdk.forceSysWebView();
        } else {
            // TBS settings map that turns on the speedy classloader and the dex loader service,
            // applied through initTbsSettings below.
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            // Stops X5 from reading the Android ID, device ID and subscriber ID, and lets it
            // download without Wi-Fi.
            QbSdk.canGetAndroidId(false);
            QbSdk.canGetDeviceId(false);
            QbSdk.canGetSubscriberId(false);
            QbSdk.setDownloadWithoutWifi(true);
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(TingApplication.getAppContext(), new QbSdk.PreInitCallback() {

                @Override
                public void onCoreInitFinished() {
                    Logger2.debug("QbSdk", "onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean isX5Core) {
                    Logger2.debug("QbSdk", "onViewInitFinished:" + isX5Core);
                }
            });
        }
    }

    @Override
    public boolean needRunAsSoon() {
        return true;
    }

    /**
     * Returns false when X5 is disabled for the device, otherwise true only on API 30 (R) or
     * higher. For example, API 29 returns false, so run forces the system WebView.
     */
    private boolean canUseX5() {
        if (DeviceUtils.isX5Disabled()) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

}
