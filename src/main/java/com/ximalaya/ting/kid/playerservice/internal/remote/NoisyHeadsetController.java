/*
 * Puts a headset barrier on the player handle when the system reports audio becoming noisy, or
 * when a Bluetooth headset connection change leaves the headset profile disconnected. The receiver
 * is registered only between onStart and onStop, and both triggers use the same barrier type.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.model.Barrier;

public class NoisyHeadsetController extends RemoteComponent {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sent when audio output is about to leave headphones; the barrier is placed with no
            // further check.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                Barrier.Builder builder = Barrier.builder();
                builder.setType("BARRIER_HEADSET_EVENT");
                playerHandle.putBarrier(builder.build());
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        == BluetoothHeadset.STATE_DISCONNECTED) {
                    Barrier.Builder builder = Barrier.builder();
                    builder.setType("BARRIER_HEADSET_EVENT");
                    playerHandle.putBarrier(builder.build());
                }
            }
        }
    };

    public NoisyHeadsetController(DirectProxy directProxy) {
        super(directProxy);
    }

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop. RemoteComponent keeps the two paired, since
        // unregistering a receiver that is not registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        PlayerGlobals.getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        PlayerGlobals.getContext().unregisterReceiver(receiver);
    }

}
