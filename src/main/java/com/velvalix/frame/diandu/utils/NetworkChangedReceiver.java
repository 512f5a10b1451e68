/*
 * Logs each broadcast it receives and posts the same content-free state-change event on the
 * default EventBus.
 */
package com.velvalix.frame.diandu.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.event.WifiStateChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns every wifi/connectivity broadcast into a WifiStateChangeEvent(STATE_CHANGED); subscribers
 * check the network themselves.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged here because the posted event does not carry it.
        Logger.i("NetworkChangedReceiver", "action " + intent.getAction());
        // The same event is posted for any action, so subscribers cannot tell which broadcast
        // arrived.
        EventBus.getDefault().post(new WifiStateChangeEvent(WifiStateChangeEvent.STATE_CHANGED));
    }
}
