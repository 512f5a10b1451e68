/*
 * Forwards only connectivity-change broadcasts to a single listener; setting another listener
 * replaces the first. The listener gets no details and has to query the network state itself.
 */
package com.ximalaya.ting.kid.baseutils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Passes each connectivity broadcast on to its listener.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private OnConnectivityChangedListener listener;

    public void setOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, any other action or no listener yet makes the broadcast a no-op.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && listener != null) {
            listener.onConnectivityChanged();
        }
    }

    public interface OnConnectivityChangedListener {
        void onConnectivityChanged();
    }
}
