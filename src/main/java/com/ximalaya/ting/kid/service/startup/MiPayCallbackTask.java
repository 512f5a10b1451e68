/*
 * Sets a payment callback on MIPayServiceLocator's service, but only when DeviceUtils reports the
 * one device type compared below.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.android.pay.basepay.mipay.MIPayCallback;
import com.ximalaya.ting.android.pay.basepay.mipay.MIPayServiceLocator;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class MiPayCallbackTask extends AppTask {
    @Override
    public void run() {
        if (!"xiaoai".equals(DeviceUtils.getDeviceType())) {
            return;
        }
        try {
            // The anonymous callback overrides nothing. Any Exception from getting the service or
            // setting the callback is printed and swallowed.
            MIPayServiceLocator.getService().setCallback(new MIPayCallback() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
