/*
 * Only when DeviceUtils.isHuaweiDevice() is true, initializes VisionTalk through BloomHelper with
 * a config callback and then requests the bloom configuration. Other devices return at once. The
 * task runs in the main process only.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper;
import com.ximalaya.ting.kid.huawei.support.bloom.VisionTalkInitConfig;
import com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel.BloomConfigViewModel;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class VisionTalkInitTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }

    @Override
    public void run() {
        if (!DeviceUtils.isHuaweiDevice()) return;
        // The config reports network availability, the app cache directory path, and 200 as the
        // cache size in megabytes.
        BloomHelper.INSTANCE.initVisionTalk(TingApplication.getInstance(), new VisionTalkInitConfig() {
            @Override
            public void setVisionTalkId(String s) {

            }

            @Override
            public boolean checkNetConnect() {
                return NetworkUtils.isNetworkAvailable(TingApplication.getAppContext());
            }

            @Override
            public String getCacheFilePath() {
                return TingApplication.getAppContext().getCacheDir().getAbsolutePath();
            }

            @Override
            public float getCacheFileMBSize() {
                return 200;
            }
        });
        // A new view model is created only to send the config request; run keeps neither the model
        // nor its result.
        new BloomConfigViewModel().getBloomConfig();
    }
}
