/*
 * Adjusts audio settings for low-end devices, off the main thread and after DeviceLevelTask has
 * classified the device. run lowers the shared Constants to 22050 Hz and a single channel when
 * low-end. buildRecordParams returns recorder params with mono, single-channel, 22050 Hz output on
 * low-end devices, and leaves the library's other values as constructed.
 */
package com.ximalaya.ting.kid.service.startup;

import android.util.Log;

import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class RecordInitTask extends AppTask {

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> list = new ArrayList<>();
        list.add(DeviceLevelTask.class);
        return list;
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }

    @Override
    public void run() {
        // The Constants fields are static and changed for the whole process. isLowEnd reflects
        // what DeviceLevelTask stored, which is why that task is a dependency.
        if (DeviceUtils.isLowEnd()) {
            Constants.sample_rate_in_Hz = 22050;
            Constants.nb_channels_double = 1;
        }
        Log.v("RecordInitTask", "run() " + DeviceUtils.isLowEnd());
    }

    public static XmRecorder.Params buildRecordParams() {
        // Builds new params on each call and checks isLowEnd at call time, independent of whether
        // run has executed.
        XmRecorder.Params params = new XmRecorder.Params(TingApplication.getAppContext(), 0);
        if (DeviceUtils.isLowEnd()) {
            params.channelTypeIsStereo = false;
            params.outAudioChannelNumber = Constants.nb_channels_single;
            params.outAudioSampleHz = 22050;
        }
        return params;
    }
}
