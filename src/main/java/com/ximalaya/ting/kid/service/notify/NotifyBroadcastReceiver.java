/*
 * Starts NotifyService and asks it to reload its schedule whenever this broadcast arrives, unless
 * DeviceUtils reports the device as restricted.
 */
package com.ximalaya.ting.kid.service.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;

public class NotifyBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        Log.i(NotifyService.TAG, "NotifyBroadcastReceiver onReceive(). ");
        if (DeviceUtils.isRestricted()) {
            return;
        }
        NotifyService.startNotifyService(context, true);
    }
}
