/*
 * Classifies the device as low-end or not, off the main thread. The performance level is read as a
 * year, compared with 2015, and stored through DeviceUtils, where RecordInitTask reads it.
 */
package com.ximalaya.ting.kid.service.startup;

import android.util.Log;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.util.DevicePerformanceLevel;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class DeviceLevelTask extends AppTask {
    @Override
    public boolean runOnMainThread() {
        return false;
    }

    @Override
    public void run() {
        int deviceYears = DevicePerformanceLevel.getPerformanceLevel(TingApplication.getAppContext().getApplicationContext());
        // 2015 or earlier counts as low-end: 2015 gives true, 2016 gives false.
        boolean low = deviceYears <= 2015;
        DeviceUtils.setLowEndDevice(low);
        Log.d("TingMajorTag", "PerformanceTask" + " deviceYears=" + deviceYears + ",   low=" + low);
    }
}
