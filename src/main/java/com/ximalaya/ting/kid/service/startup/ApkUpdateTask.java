/*
 * Builds configuration for the in-app update checker, only in the main process and after the
 * network task. run fills an app-info builder with the update server address, app credentials, app
 * id name, pad device type, device id, channel, current account id and a VIP flag. It then sets
 * the update builder's interceptor and new-version dialog classes. UpdateDialogInterceptor logs
 * the context it is handed and returns false.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.config.ApiUrls;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.updater.apk.ApkUpdateHelper;
import com.jaltalor.updater.apk.entity.AppInfoConfig;
import com.jaltalor.updater.apk.entity.UpdateConfig;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.update.KidNewVersionDialog;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class ApkUpdateTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> list = new ArrayList<>();
        list.add(NetworkInitTask.class);
        return list;
    }

    @Override
    public void run() {
        Application app = TingApplication.getAppContext();
        AccountManager am = AccountManager.getInstance();
        // The account id and VIP flag are read once, at the moment run executes, so a later login
        // or VIP change does not alter the values placed in these builders.
        AppInfoConfig.Builder appInfoBuilder = ApkUpdateHelper.getAppInfoConfigBuilder(app);
        appInfoBuilder.setBaseUrl(ApiUrls.xxmOtaUrl);
        appInfoBuilder.setAppKey("YOUR_APP_KEY");
        appInfoBuilder.setAppSecret("YOUR_APP_SECRET");
        appInfoBuilder.setAppIdName("miroria-android-pad-tingkid-appStore");
        appInfoBuilder.setDeviceType(AppInfoConfig.DeviceType.Pad);
        appInfoBuilder.setDeviceId(DeviceIdUtil.getInstance(app).getDeviceId());
        appInfoBuilder.setChannel(BaseParamsProvider.getChannel());
        appInfoBuilder.setUserId(am.getAccountId());
        // Custom params take strings, so the VIP flag travels as "true" or "false" through
        // String.valueOf.
        appInfoBuilder.addCustomParam("isVipUser", String.valueOf(am.isVip()));
        UpdateConfig.Builder updateBuilder = ApkUpdateHelper.getUpdateConfigBuilder(app);
        // Classes rather than instances are handed over, so each must stay a public type with a
        // usable constructor, as UpdateDialogInterceptor is as a public static nested class.
        updateBuilder.setNewVersionInterceptorClass(UpdateDialogInterceptor.class);
        updateBuilder.setNewVersionDialogClass(KidNewVersionDialog.class);
    }

    /**
     * Logs each call from the update library before it shows its dialog and answers false; how
     * false is interpreted is decided by UpdateConfig.
     */
    public static class UpdateDialogInterceptor implements UpdateConfig.NewVersionInterceptor {
        @Override
        public boolean onPrepareShowDialog(Context context) {
            Log.i("ApkUpdateTAG", "onPrepareShowDialog() " + context);
            return false;
        }
    }

}
